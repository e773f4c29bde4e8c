/*
 * Shows the signed-in user's closed appointments as a list, newest first, and opens a chat history
 * screen for the tapped one. Loading goes through updateData, which runs on resume, on
 * swipe-to-refresh and when an UpdateAppointmentsEvent arrives. It asks the server for all
 * appointments with the user's access token, keeps only the CLOSED ones in mClosedAppointments and
 * hands them to updateList. updateList turns that shared list into a header and rows for the
 * ListView, reusing the adapter once one is set. The swipe spinner is turned on after a short
 * delay and turned off when either callback returns.
 */
package com.renvitor.patients.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvitor.event.UpdateAppointmentsEvent;
import com.renvitor.item.ItemHeader;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.patients.item.ItemHistoryAppointment;
import com.renvitor.ui.activity.ChatHistoryActivity;
import com.renvitor.ui.fragment.CMDBaseFragment;
import com.renvitor.utils.Constant;
import com.squareup.otto.Subscribe;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListenerPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryFragment extends CMDBaseFragment {

    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.main_empty_message)
    View mListEmptyView;

    @BindView(R.id.main_list)
    ListView mListView;

    /**
     * Closed appointments from the last successful load. success refills it, and updateList sorts
     * it in place, so after a load it is ordered newest first.
     */
    List<Appointment> mClosedAppointments = new ArrayList<>();
    /**
     * Runs the delayed spinner start; an answer that comes first removes it, so the spinner is not
     * switched on after the list has loaded.
     */
    private Handler mHandler = new Handler();

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_appointments, container, false);
        // Binding must come before initUi, which uses the bound views.
        ButterKnife.bind(this, fragmentView);
        initUi();
        return fragmentView;
    }

    /**
     * Initialize UI
     */
    private void initUi() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
        // When there are no rows, the ListView shows the empty message view instead.
        mListView.setEmptyView(mListEmptyView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.option_history));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the chat history screen shows current data.
        updateData();
    }

    /**
     * Update UI data from server
     */
    private void updateData() {
        // The spinner appears only if the request has not answered within 100 ms. The null check
        // covers a layout field that is null by the time the delay ends.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(true);
                }
            }
        }, 100);

        // The request is asynchronous, and the result arrives in one of the two callbacks below.
        ApiClient.getServiceClient(getActivity()).getAppointments(
                UserManager.getInstance(getActivity()).getUser().getAccessToken(),
                new Callback<List<Appointment>>() {

                    @Override
                    public void success(List<Appointment> appointments, Response response) {
                        try {
                            // All UI work is skipped when isAlive() is false. A null response
                            // leaves the previous appointments on screen but still stops the
                            // spinner.
                            if (isAlive()) {
                                if (appointments != null && mClosedAppointments != null) {
                                    // Clearing first means the list holds only this response. If
                                    // nothing is CLOSED, the list ends empty and the empty message
                                    // shows.
                                    mClosedAppointments.clear();
                                    for (Appointment appointment : appointments) {
                                        if (appointment.getStatus() == AppointmentStatus.CLOSED) {
                                            mClosedAppointments.add(appointment);
                                        }
                                    }
                                    updateList();
                                }
                                // Passing null removes every pending post on this handler,
                                // including the delayed spinner start, before the spinner is
                                // stopped.
                                mHandler.removeCallbacksAndMessages(null);
                                mRefreshLayout.setRefreshing(false);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (isAlive()) {
                            // ErrorManager gets the error and the generic API message. The list
                            // keeps whatever it showed before.
                            ErrorManager.handleError(getActivity(), error,
                                    getString(R.string.api_generic));
                            mHandler.removeCallbacksAndMessages(null);
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
    }

    /**
     * Update visual list
     */
    private void updateList() throws IllegalStateException {
        List<Item> itemList = new ArrayList<>();

        if (mClosedAppointments != null) {

            // Sorts in descending order of getUpdatedAt, because rhs is compared to lhs. For
            // updatedAt values t1 earlier than t2, the order becomes t2, t1.
            Collections.sort(mClosedAppointments, new Comparator<Appointment>() {
                @Override
                public int compare(Appointment lhs, Appointment rhs) {
                    return rhs.getUpdatedAt().compareTo(lhs.getUpdatedAt());
                }
            });

            // The header row is added only when at least one appointment follows it.
            if (!mClosedAppointments.isEmpty()) {
                ItemHeader itemHeader = new ItemHeader();
                itemHeader.setData(getString(R.string.appointments_closed_title));
                itemList.add(itemHeader);
            }

            for (Appointment appointment : mClosedAppointments) {
                ItemHistoryAppointment item = new ItemHistoryAppointment();
                item.setData(appointment);
                // Each row gets the shared listener, which opens the chat history for that row's
                // appointment.
                item.setOnClickOnAppointment(onClickOnAppointment);
                itemList.add(item);
            }
        }

        if (mListView != null) {
            // An existing AdapterGeneric is refilled and notified, so the list keeps its adapter;
            // only the first call creates one.
            if (mListView.getAdapter() != null && mListView.getAdapter() instanceof AdapterGeneric) {
                AdapterGeneric adapter = ((AdapterGeneric) mListView.getAdapter());
                adapter.setItemsList(itemList);
                adapter.notifyDataSetChanged();
            } else {
                AdapterGeneric adapter = new AdapterGeneric(getActivity(), itemList);
                mListView.setAdapter(adapter);
            }
        }
    }

    private OnItemClickListenerPlus onClickOnAppointment = new OnItemClickListenerPlus() {
        @Override
        public void onClick(View view, Object data) {
            // Only Appointment data starts the screen, and any other object passed by a row is
            // ignored. The appointment travels as the ARG_APPOINTMENT extra.
            if (data != null && data instanceof Appointment) {
                Appointment appointment = (Appointment) data;
                Intent intent = new Intent(getContext(), ChatHistoryActivity.class);
                intent.putExtra(Constant.ARG_APPOINTMENT, appointment);
                startActivity(intent);
            }
        }
    };

    // OTTO METHODS

    @Subscribe
    public void onAppointmentsChanged(UpdateAppointmentsEvent event) {
        // Reloads when an UpdateAppointmentsEvent is delivered through Otto. Any exception thrown
        // along the way is swallowed.
        try {
            if (isAlive()) {
                updateData();
            }
        } catch (Exception ignored) {
        }
    }
}
