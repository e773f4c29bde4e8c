/*
 * Lists the user's doctors, accepted ones first and then pending invitations under a header,
 * narrowed by the search box, and offers a dialog to look up a doctor by code. updateData fetches
 * contacts with the user's access token and sorts them by status into two pairs of lists: the full
 * lists mDoctors and mPendingDoctors, and the filtered lists that the screen shows. filterDoctors
 * rebuilds the filtered lists from the full ones each time the query changes. updateList turns the
 * filtered lists into items and sets a new adapter every time. The add dialog looks up the code on
 * the server and opens the doctor's profile, flagged for adding unless that doctor is already
 * accepted.
 */
package com.renvitor.patients.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvitor.event.UpdateContactsEvents;
import com.renvitor.item.ItemHeader;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Contact;
import com.renvitor.model.ContactStatus;
import com.renvitor.model.User;
import com.renvitor.model.UserType;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.patients.item.ItemDoctor;
import com.renvitor.patients.ui.activity.DoctorProfileActivity;
import com.renvitor.ui.fragment.CMDBaseFragment;
import com.squareup.otto.Subscribe;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyDoctorsFragment extends CMDBaseFragment {

    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.main_search_input)
    SearchView mSearchView;

    @BindView(R.id.main_empty_message)
    View mListEmptyView;

    @BindView(R.id.main_list)
    ListView mListView;

    /**
     * Accepted doctors that match the current search. List positions from 0 to size-1 map onto
     * this list, and the item click relies on that.
     */
    List<User> mFilteredDoctors = new ArrayList<>();

    List<User> mFilteredPendingDoctors = new ArrayList<>();

    /**
     * Full accepted and pending lists from the last load. filterDoctors only reads them.
     */
    List<User> mDoctors = new ArrayList<>();

    List<User> mPendingDoctors = new ArrayList<>();

    /**
     * Kept so the lookup callback can close the dialog once a profile opens.
     */
    private AlertDialog mAddDoctorDialog;
    /**
     * Runs the delayed spinner start; an answer that comes first removes it, so the spinner is not
     * switched on after the list has loaded.
     */
    private Handler mHandler = new Handler();

    public MyDoctorsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_main, container, false);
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
        mListView.setEmptyView(mListEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Accepted doctors fill the first rows, so a position below
                // mFilteredDoctors.size() is one of them. The pending header and pending rows lie
                // past that range and open nothing here. With 2 accepted doctors, positions 0 and
                // 1 open a profile and position 2, the header, does nothing.
                if(position >= 0 && position < mFilteredDoctors.size()){
                    Intent intent = new Intent(getActivity(), DoctorProfileActivity.class);
                    intent.putExtra("doctor", mFilteredDoctors.get(position));
                    startActivity(intent);
                }
            }
        });
        // Every keystroke and every submit reruns the filter.
        mSearchView.setOnQueryTextListener(mOnQuerySearch);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.option_doctors));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    /**
     * Update UI data from server
     */
    private void updateData() {
        // The whole load, request included, is skipped when the refresh layout is null.
        if (mRefreshLayout != null) {
            // The spinner appears only if the request has not answered within 100 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                }
            }, 100);

            ApiClient.getServiceClient(getActivity()).getMyDoctors(
                    UserManager.getInstance(getActivity()).getUser().getAccessToken(),
                    new Callback<List<Contact>>() {

                        @Override
                        public void success(List<Contact> contacts, Response response) {
                            // UI work happens only while isAlive() holds. A null response leaves
                            // the lists as they were but still stops the spinner.
                            if (isAlive()) {
                                if (contacts != null && mFilteredDoctors != null && mFilteredPendingDoctors != null && mDoctors != null && mPendingDoctors != null) {

                                    // All four lists are cleared so they hold only this response.
                                    mFilteredDoctors.clear();
                                    mFilteredPendingDoctors.clear();
                                    mDoctors.clear();
                                    mPendingDoctors.clear();

                                    // Contacts with any status other than PENDING or ACCEPTED go
                                    // into neither list.
                                    for (Contact contact : contacts) {
                                        if (contact.getStatus() == ContactStatus.PENDING) {
                                            mFilteredPendingDoctors.add(contact.getDoctor());
                                        }
                                        if (contact.getStatus() == ContactStatus.ACCEPTED) {
                                            mFilteredDoctors.add(contact.getDoctor());
                                        }
                                    }

                                    // At this point the filtered lists hold every doctor of each
                                    // status. The full lists are copied from them, and later
                                    // searches filter from these copies.
                                    mDoctors.addAll(mFilteredDoctors);
                                    mPendingDoctors.addAll(mFilteredPendingDoctors);

                                    updateList();
                                }
                                // Passing null removes every pending post on the handler,
                                // including the delayed spinner start, before the spinner is
                                // stopped.
                                mHandler.removeCallbacksAndMessages(null);
                                mRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isAlive()) {
                                // The existing list stays on screen after a failure.
                                ErrorManager.handleError(getActivity(), error,
                                        getString(R.string.api_generic));
                                mHandler.removeCallbacksAndMessages(null);
                                mRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Update visual list
     */
    private void updateList() throws IllegalStateException {
        // Rows come out as accepted doctors with no header, followed by a pending header and
        // pending doctors only if at least one pending doctor matches. An empty result shows the
        // empty message.
        List<Item> itemList = new ArrayList<>();

        if (mFilteredDoctors != null) {
            for (User doctor : mFilteredDoctors) {
                ItemDoctor item = new ItemDoctor();
                item.setData(doctor);
                itemList.add(item);
            }
        }
        if (mFilteredPendingDoctors != null && !mFilteredPendingDoctors.isEmpty()) {
            ItemHeader itemHeader = new ItemHeader();
            itemHeader.setData(getString(R.string.pending_invitations));
            itemList.add(itemHeader);
            for (User doctor : mFilteredPendingDoctors) {
                ItemDoctor item = new ItemDoctor();
                item.setData(doctor);
                itemList.add(item);
            }
        }

        if (mListView != null) {
            // A fresh adapter is set on every call, built from the current filtered lists.
            AdapterGeneric adapter = new AdapterGeneric(getActivity(), itemList);
            mListView.setAdapter(adapter);
        }
    }

    @OnClick(R.id.main_btn_add_doctor)
    public void onClickOnAddDoctor() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // Passing null as the parent is fine here because setView attaches the view to the dialog.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_doctor, null);
        dialogBuilder.setView(dialogView);
        final EditText inputDoctorId = (EditText) dialogView.findViewById(R.id.add_doctor_input);
        dialogView.findViewById(R.id.add_doctor_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code gets a validation error on the input, and no request is sent.
                if (inputDoctorId.getText().toString().isEmpty()) {
                    inputDoctorId.setError(getString(R.string.validation_code));
                } else {
                    showProgressDialog(getString(R.string.loading));
                    // Looks up the entered code as a user of doctor type. Both callbacks close the
                    // progress dialog shown just above.
                    ApiClient.getServiceClient(getActivity())
                            .getDoctor(inputDoctorId.getText().toString(),
                                    UserManager.getInstance(getActivity()).getUser().getAccessToken(),
                                    UserType.DOCTOR.getType(),
                                    new Callback<User>() {
                                        @Override
                                        public void success(User selectedDoctor, Response response) {
                                            if (isAlive()) {
                                                dismissProgressDialog();

                                                // A doctor already in the list opens his profile directly
                                                for (User doctor : mDoctors) {
                                                    // Matching is by getId against mDoctors, which holds
                                                    // accepted doctors only, so a pending doctor falls
                                                    // through to the add flow. The return keeps the
                                                    // second profile launch below from running.
                                                    if (selectedDoctor != null && doctor.getId().equals(selectedDoctor.getId())) {
                                                        Intent intent = new Intent(getActivity(), DoctorProfileActivity.class);
                                                        intent.putExtra("doctor", doctor);
                                                        startActivity(intent);
                                                        mAddDoctorDialog.dismiss();
                                                        return;
                                                    }
                                                }
                                                // A doctor who is not yet accepted opens the profile
                                                // with addDoctor set to true.
                                                Intent intent = new Intent(getActivity(), DoctorProfileActivity.class);
                                                intent.putExtra("addDoctor", true);
                                                intent.putExtra("doctor", selectedDoctor);
                                                startActivity(intent);
                                                mAddDoctorDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (isAlive()) {
                                                dismissProgressDialog();
                                                // Any lookup failure shows the same validation error
                                                // on the input, and the dialog stays open for
                                                // another try.
                                                inputDoctorId.setError(getString(R.string.validation_code));
                                            }
                                        }
                                    }
                            );
                }
            }
        });

        // The dialog is created after its button listener is set but before it can be clicked, so
        // mAddDoctorDialog is already set when any lookup answers.
        mAddDoctorDialog = dialogBuilder.create();
        mAddDoctorDialog.show();
    }

    private SearchView.OnQueryTextListener mOnQuerySearch = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterDoctors(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            filterDoctors(newText);
            return true;
        }
    };

    /**
     * Rebuilds both filtered lists from the full ones and redraws the list. Matching is a
     * case-insensitive substring test on the doctor's toString and specialties string: the query
     * "card" keeps a doctor whose specialties text is "Cardiology". A null or empty query restores
     * both full lists.
     */
    private void filterDoctors(String query) {

        mFilteredDoctors.clear();
        mFilteredPendingDoctors.clear();

        if (query == null || query.isEmpty()) {
            mFilteredPendingDoctors.addAll(mPendingDoctors);
            mFilteredDoctors.addAll(mDoctors);
        } else {
            if (mDoctors != null) {
                for (User doctor : mDoctors) {
                        if(doctor.toString().toLowerCase().contains(query.toLowerCase()) ||
                            doctor.getSpecialtiesString().toLowerCase().contains(query.toLowerCase())) {
                            mFilteredDoctors.add(doctor);
                        }
                }
            }
            if (mPendingDoctors != null) {
                for (User doctor : mPendingDoctors) {
                    if(doctor.toString().toLowerCase().contains(query.toLowerCase()) ||
                            doctor.getSpecialtiesString().toLowerCase().contains(query.toLowerCase())) {
                        mFilteredPendingDoctors.add(doctor);
                    }
                }
            }
        }

        updateList();
    }

    // OTTO METHODS

    @Subscribe
    public void onContactsChanged(UpdateContactsEvents event) {
        // Reloads when an UpdateContactsEvents is delivered through Otto. Any exception thrown
        // along the way is swallowed.
        try {
            if (isAlive()) {
                updateData();
            }
        } catch (Exception ignored) {
        }
    }
}
