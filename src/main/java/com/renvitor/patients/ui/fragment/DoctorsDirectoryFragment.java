/*
 * Shows a paged, searchable list of doctors. updateData either starts a fresh search (page 0,
 * empty list, new search number) or asks for the next page, and sends the page, the page size, the
 * CONS_PUBLIC_SEARCH flag, the query text and the filters held by FiltersManager. Answers are
 * appended to mDoctors, and updateList rebuilds the rows, adding a load-more footer while more
 * pages exist. A fresh search runs on resume, on a swipe and on every query change or submit. The
 * endless scroll asks for the next page. Tapping a doctor first checks the patient's contacts to
 * decide whether the profile offers adding that doctor.
 */
package com.renvitor.patients.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvitor.item.ItemLoadMore;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Contact;
import com.renvitor.model.ContactStatus;
import com.renvitor.model.ResponseDoctors;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.patients.item.ItemDoctor;
import com.renvitor.patients.manager.FiltersManager;
import com.renvitor.patients.ui.activity.DoctorProfileActivity;
import com.renvitor.patients.ui.activity.FilterActivity;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.ui.fragment.CMDBaseFragment;
import com.renvitor.utils.EndlessScrollListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoctorsDirectoryFragment extends CMDBaseFragment {
    /**
     * Doctors asked for per page.
     */
    private static final int CONS_PAGE_SIZE = 15;
    private static final int CONS_PUBLIC_SEARCH = 1;

    @BindView(R.id.main_empty_message)
    View mListEmptyView;
    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.main_list)
    ListView mListView;
    @BindView(R.id.main_search_input)
    SearchView mSearchView;
    /**
     * Doctors from every page of the current search, in row order, so a row position indexes
     * straight into this list.
     */
    List<User> mDoctors = new ArrayList<>();
    /**
     * Zero-based index of the last page requested.
     */
    private int mCurrentPage = 0;
    /**
     * Runs the delayed spinner start; an answer that comes first removes it, so the spinner is not
     * switched on after the list has loaded.
     */
    private Handler mHandler = new Handler();
    /**
     * Set from each answer's next_page_results. It decides whether scrolling loads more and
     * whether the load-more footer is shown.
     */
    private boolean mHasNextPage = true;
    /**
     * Counts the fresh searches, so the answers of one that a newer search replaced are dropped.
     */
    private int mSearchCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_doctors_directory, container, false);
        ButterKnife.bind(this, fragmentView);
        initUi();
        return fragmentView;
    }

    private void initUi() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe starts a fresh search from page 0.
                updateData(false);
            }
        });

        mListView.setEmptyView(mListEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The load-more footer sits at position mDoctors.size(), so tapping it does
                // nothing. Example: with 15 doctors, position 15 is the footer.
                if(position>=0 && position< mDoctors.size()) {
                    openDoctorProfile(mDoctors.get(position));
                }
            }
        });

        mListView.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // When no next page exists, the scroll does nothing but still returns true.
                if (mHasNextPage) {
                    updateData(true);
                }
                return true;
            }
        });

        mSearchView.setOnQueryTextListener(mOnQuerySearch);

        ((MainActivity) getActivity()).setOnFilterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateData reads FiltersManager on every call, and returning here runs onResume,
                // which starts a fresh search.
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches all of the patient's contacts and scans them for this doctor. addDoctor is true
     * unless a match is found, and if the contacts call fails the profile does not open.
     */
    private void openDoctorProfile(final User doctor) {
        showProgressDialog(getString(R.string.loading));
        ApiClient.getServiceClient(getActivity()).getMyDoctors(UserManager.getInstance(getActivity()).getUser().getAccessToken(), new Callback<List<Contact>>() {
            @Override
            public void success(List<Contact> contacts, Response response) {
                if (isAlive()) {
                    boolean isContact = false;
                    if (contacts != null) {
                        for (Contact contact : contacts) {
                            // Only an ACCEPTED contact counts, so a doctor whose contact has any
                            // other status is still offered as addable.
                            if (contact.getDoctorId().equals(doctor.getId()) && contact.getStatus() == ContactStatus.ACCEPTED) {
                                isContact = true;
                                break;
                            }
                        }
                    }
                    dismissProgressDialog();
                    Intent intent = new Intent(getActivity(), DoctorProfileActivity.class);
                    intent.putExtra("doctor", doctor);
                    intent.putExtra("addDoctor", !isContact);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAlive()) {
                    dismissProgressDialog();
                    ErrorManager.handleError(getActivity(), error, getString(R.string.api_generic));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.option_directory));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets to page 0 and drops the pages loaded so far.
        updateData(false);
    }


    //==============================================================================================
    // SERVICES
    //==============================================================================================

    private void updateData(final boolean isLoadingNextPage) {
        // A null refresh layout means the views are unbound, so nothing changes, not even the page
        // counter.
        if (mRefreshLayout != null) {
            if (!isLoadingNextPage) {
                // Example: after two next-page loads mCurrentPage is 2; a fresh search sets it
                // back to 0.
                mHasNextPage = true;
                mCurrentPage = 0;
                mSearchCount++;
                // The adapter still shows the old rows until the answer arrives, but the click
                // guard compares against this now-empty list, so taps on them are ignored.
                mDoctors.clear();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                    }
                }, 100);
            } else {
                // The page advances before the request. A failed next-page load rolls it back.
                mCurrentPage++;
            }
            // Captured now and compared when the answer arrives to tell whether a newer fresh
            // search has started since.
            final int search = mSearchCount;

            ApiClient.getServiceClient(getActivity()).searchDoctors(UserManager.getInstance(getActivity()).getUser().getAccessToken(), mCurrentPage, CONS_PAGE_SIZE, CONS_PUBLIC_SEARCH,
                    mSearchView.getQuery() != null && !mSearchView.getQuery().toString().isEmpty() ? mSearchView.getQuery().toString() : null,
                    FiltersManager.getInstance().getSpecialityId(), FiltersManager.getInstance().getCity(),
                    FiltersManager.getInstance().getStatus() != null ? FiltersManager.getInstance().getStatus().getStatus() : null,
                    new Callback<ResponseDoctors>() {
                        @Override
                        public void success(ResponseDoctors responseDoctors, Response response) {
                            if (isAlive() && search == mSearchCount) {
                                if (responseDoctors != null && responseDoctors.getDoctors() != null) {
                                    // Results are appended, so page 1 adds to page 0's doctors.
                                    // A replaced search's answers never get here.
                                    mDoctors.addAll(responseDoctors.getDoctors());

                                    // A positive next_page_results means at least one more page,
                                    // so the footer stays and scrolling may load again.
                                    if (responseDoctors.getNext_page_results() > 0) {
                                        mHasNextPage = true;
                                    } else {
                                        mHasNextPage = false;
                                    }

                                    updateList();
                                }

                                mHandler.removeCallbacksAndMessages(null);
                                mRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isAlive()) {
                                // The page is rolled back only for the search still current. A
                                // fresh search has already reset the counter to 0, so an older
                                // failure must not touch it.
                                if (isLoadingNextPage && search == mSearchCount) {
                                    mCurrentPage--;
                                }
                                ErrorManager.handleError(getActivity(), error, getString(R.string.api_generic));
                                mHandler.removeCallbacksAndMessages(null);
                                mRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
        }
    }



    //==============================================================================================
    // MANAGE UI
    //==============================================================================================

    private void updateList() throws IllegalStateException {

        // The whole item list is rebuilt from mDoctors on every answer, not only the new page.
        List<Item> itemList = new ArrayList<>();

        if (mDoctors != null) {
            for (User doctor : mDoctors) {
                ItemDoctor item = new ItemDoctor();
                item.setData(doctor);
                itemList.add(item);
            }
        }

        // The footer is always last, after the doctor rows.
        if (mHasNextPage) {
            itemList.add(new ItemLoadMore());
        }

        // The first answer creates the adapter; later answers reuse it by swapping its items and
        // notifying.
        if (mListView != null && (mListView.getAdapter() == null || !(mListView.getAdapter() instanceof AdapterGeneric))) {
            AdapterGeneric adapter = new AdapterGeneric(getActivity(), itemList);
            mListView.setAdapter(adapter);
        } else {
            AdapterGeneric adapter = (AdapterGeneric) mListView.getAdapter();
            adapter.setItemsList(itemList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every keystroke starts a fresh search. Example: typing "a" then "ab" sends searches 1 and 2;
     * if the answer for "a" arrives last, 1 does not equal 2 and it is dropped.
     */
    private SearchView.OnQueryTextListener mOnQuerySearch = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            updateData(false);
            // Returning true marks the submit as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            updateData(false);
            return true;
        }
    };
}
