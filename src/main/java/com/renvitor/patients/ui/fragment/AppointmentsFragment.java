/*
 * Shows the patient's appointments in three sections. updateData fetches every appointment, sorts
 * them with the latest update first, splits them by status into three lists, and calls updateList,
 * which flattens those lists into header and row items for a shared AdapterGeneric. A load runs on
 * each resume, on a swipe and when the Otto bus delivers an UpdateAppointmentsEvent. Only the
 * first resume shows the spinner. Tapping a paid row opens its chat, and tapping an accepted row
 * fetches the doctor's price and shows an accepted dialog. Pending rows get no click listener.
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
import com.renvitor.model.Price;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.patients.item.ItemAppointment;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.ui.dialog.AppointmentAcceptedDialog;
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

public class AppointmentsFragment extends CMDBaseFragment {

    @BindView(R.id.main_empty_message)
    View mListEmptyView;
    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.main_list)
    ListView mListView;
    /**
     * Refilled on each successful load: this list holds PENDING, mActiveAppointments holds PAID
     * and mWaitingPaidAppointments holds ACCEPTED. All three are cleared first, so they reflect
     * only the latest answer, and appointments with any other status are left out.
     */
    List<Appointment> mAcceptPendingAppointments = new ArrayList<>();
    List<Appointment> mWaitingPaidAppointments = new ArrayList<>();
    List<Appointment> mActiveAppointments = new ArrayList<>();
    /**
     * Runs the delayed spinner start; an answer that comes first removes it, so the spinner is not
     * switched on after the list has loaded.
     */
    private Handler mHandler = new Handler();

    /**
     * Set to false after the first onResume, so later resumes reload without the spinner.
     */
    private boolean isFirstTime= true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView comes from the base fragment. bind must come before initUi because initUi
        // uses the bound mRefreshLayout and mListView.
        fragmentView = inflater.inflate(R.layout.fragment_appointments, container, false);
        ButterKnife.bind(this, fragmentView);
        initUi();
        return fragmentView;
    }

    private void initUi() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe passes true so the queued spinner start matches the spinner the layout
                // already shows; the answer cancels it either way.
                updateData(true);
            }
        });

        // A header is only added for a non-empty section, so with no appointments the adapter has
        // zero items and this empty view shows.
        mListView.setEmptyView(mListEmptyView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.appointments_title));
    }


    @Override
    public void onResume() {
        super.onResume();
        updateData(isFirstTime);
        isFirstTime = false;
    }


    //==============================================================================================
    // SERVICES
    //==============================================================================================
    private void updateData(boolean showProgress) {
        // Example: an answer after 40 ms removes the runnable before it runs, so the spinner never
        // flashes. An answer after 300 ms finds the spinner on and turns it off.
        if(showProgress) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable can fire after unbind has set mRefreshLayout to null, so it
                    // checks first.
                    if(mRefreshLayout!=null)
                        mRefreshLayout.setRefreshing(true);
                }
            }, 100);
        }

        ApiClient.getServiceClient(getActivity()).getAppointments(UserManager.getInstance(getActivity()).getUser().getAccessToken(), new Callback<List<Appointment>>() {
            @Override
            public void success(List<Appointment> appointments, Response response) {
                // The answer can arrive after the fragment is gone; isAlive drops it then.
                if(isAlive()) {
                    // A null body leaves the old lists and rows in place but still stops the
                    // spinner below.
                    if (appointments != null && mAcceptPendingAppointments!=null && mActiveAppointments!=null && mWaitingPaidAppointments!=null) {
                        mAcceptPendingAppointments.clear();
                        mActiveAppointments.clear();
                        mWaitingPaidAppointments.clear();
                        // Compares rhs to lhs, so a later update time sorts first. Sorting before
                        // the split keeps each section newest-first.
                        Collections.sort(appointments, new Comparator<Appointment>() {
                            @Override
                            public int compare(Appointment lhs, Appointment rhs) {
                                return rhs.getUpdatedAt().compareTo(lhs.getUpdatedAt());
                            }
                        });
                        for (Appointment appointment : appointments) {
                            // The three checks are independent, but one status matches at most one
                            // of them, so an appointment lands in at most one list.
                            if (appointment.getStatus() == AppointmentStatus.PENDING) {
                                mAcceptPendingAppointments.add(appointment);
                            }
                            if (appointment.getStatus() == AppointmentStatus.PAID) {
                                mActiveAppointments.add(appointment);
                            }
                            if (appointment.getStatus() == AppointmentStatus.ACCEPTED) {
                                mWaitingPaidAppointments.add(appointment);
                            }
                        }
                        updateList();
                    }

                    // Passing null clears every pending runnable on this handler, including the
                    // delayed spinner start.
                    mHandler.removeCallbacksAndMessages(null);
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(isAlive()) {
                    ErrorManager.handleError(getActivity(), error, getString(R.string.api_generic));
                    mHandler.removeCallbacksAndMessages(null);
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    //==============================================================================================
    // MANAGE UI
    //==============================================================================================

    private void updateList() throws IllegalStateException {

        // Section order is PAID, then ACCEPTED, then PENDING. Example: 2 paid, 0 accepted and 1
        // pending give a header, 2 rows, a header and 1 row, which is 5 items with no accepted
        // header.
        List<Item> itemList = new ArrayList<>();

        if(mActiveAppointments!=null) {

            if (!mActiveAppointments.isEmpty()) {
                ItemHeader header = new ItemHeader();
                header.setData(getString(R.string.appointments_active_appointments));
                itemList.add(header);
            }

            for(Appointment appointment : mActiveAppointments) {
                ItemAppointment item = new ItemAppointment();
                item.setData(appointment);
                // Paid rows open the chat screen.
                item.setOnClickOnAppointment(onClickOnAppointment);
                itemList.add(item);
            }
        }

        if(mWaitingPaidAppointments!=null) {

            if (!mWaitingPaidAppointments.isEmpty()) {
                ItemHeader header = new ItemHeader();
                header.setData(getString(R.string.appointment_waiting_paid_appointments));
                itemList.add(header);
            }

            for(Appointment appointment : mWaitingPaidAppointments) {
                ItemAppointment item = new ItemAppointment();
                item.setData(appointment);
                // Accepted rows load the doctor's price before showing the accepted dialog.
                item.setOnClickOnAppointment(onClickOnAppointmentWaitingPaid);
                itemList.add(item);
            }
        }


        if(mAcceptPendingAppointments!=null) {

            if (!mAcceptPendingAppointments.isEmpty()) {
                ItemHeader header = new ItemHeader();
                header.setData(getString(R.string.appointments_pending_appointments));
                itemList.add(header);
            }

            // Pending rows get no click listener.
            for(Appointment appointment : mAcceptPendingAppointments) {
                ItemAppointment item = new ItemAppointment();
                item.setData(appointment);
                itemList.add(item);
            }
        }


        if (mListView != null) {
            // The first load creates the adapter; later loads swap its items and notify, so the
            // ListView keeps the same adapter.
            if (mListView.getAdapter() == null || !(mListView.getAdapter() instanceof AdapterGeneric)) {
                AdapterGeneric adapter = new AdapterGeneric(getActivity(), itemList);
                mListView.setAdapter(adapter);
            } else {
                AdapterGeneric adapter = (AdapterGeneric) mListView.getAdapter();
                adapter.setItemsList(itemList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private OnItemClickListenerPlus onClickOnAppointment = new OnItemClickListenerPlus() {
        @Override
        public void onClick(View v, Object object) {
            // Rows hand back their data as an Object, so anything other than an Appointment is
            // ignored.
            if(object!=null && object instanceof Appointment) {
                Appointment appointment = (Appointment) object;
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra(Constant.ARG_APPOINTMENT, appointment);
                startActivity(intent);
            }
        }
    };

    private OnItemClickListenerPlus onClickOnAppointmentWaitingPaid = new OnItemClickListenerPlus() {
        @Override
        public void onClick(View v, Object object) {
            if(object!=null && object instanceof Appointment) {
                // The progress dialog shows before the request, and both callbacks dismiss it
                // while the fragment is alive.
                showProgressDialog(getString(R.string.loading));
                final Appointment appointment = (Appointment) object;
                    ApiClient.getServiceClient(getActivity()).getDoctorPrice(UserManager.getInstance(getActivity()).getUser().getAccessToken(), appointment.getDoctorId(), new Callback<Price>() {

                    @Override
                    public void success(Price price, Response response) {
                        if(isAlive()) {
                            dismissProgressDialog();
                            AppointmentAcceptedDialog dialog = new AppointmentAcceptedDialog(getActivity());
                            // The dialog gets both the tapped appointment and the price that was
                            // just fetched.
                            dialog.setData(appointment, price);
                            dialog.show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(isAlive()) {
                            dismissProgressDialog();
                            ErrorManager.handleError(getActivity(), error, getString(R.string.api_generic));
                        }
                    }
                });
            }
        }
    };


    //==============================================================================================
    // EVENTS
    //==============================================================================================

    @Subscribe
    public void onAppointmentsChanged(UpdateAppointmentsEvent event) {
        // Reloads with the spinner only while the fragment is alive; any exception thrown by the
        // reload is caught here and ignored.
        try {
            if (isAlive()) {
                updateData(true);
            }
        } catch (Exception e) {
        }
    }
}
