/*
 * Edits the search filters held by the FiltersManager singleton: availability status, city,
 * specialty and subspecialty. onCreate snapshots only the status so the close button can restore
 * it, and loadFilters redraws every control from the manager after each change. Specialty,
 * subspecialty and city are picked from list dialogs whose first row means all and clears that
 * filter. Specialties are cached in SpecialitiesManager and cities in mCities; when a list is
 * missing it is fetched from the API and the dialog is opened again. Apply just goes back with the
 * manager's values in place, and clear resets the manager.
 */
package com.renvitor.patients.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.SpecialitiesManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Specialty;
import com.renvitor.model.UserStatus;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.patients.manager.FiltersManager;
import com.renvitor.ui.activity.CMDBaseActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FilterActivity extends CMDBaseActivity {

    /**
     * Non-blank city names in sorted order, fetched on the first city tap and kept only for this
     * activity's lifetime.
     */
    private List<String> mCities;

    @BindView(R.id.filter_speciality)
    TextView mSpeciality;

    @BindView(R.id.filter_subspeciality)
    TextView mSubspeciality;

    @BindView(R.id.filter_city)
    TextView mCity;

    @BindView(R.id.filter_status_control)
    SegmentedGroup mStatusControl;

    @BindView(R.id.filter_status_all)
    RadioButton mStatusAll;

    @BindView(R.id.filter_status_available)
    RadioButton mStatusAvailable;

    @BindView(R.id.filter_status_not_available)
    RadioButton mStatusNotAvailable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before any edit so onClickOnBack can undo status changes; city and specialty picks
        // made here are not covered by this snapshot.
        FiltersManager.getInstance().saveCurrentStatus(this);

        loadFilters();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_filter;
    }

    @Override
    protected void initUi() {

        // Each radio change is written to the manager at once: all maps to null, available to
        // AVAILABLE and not available to BUSY.
        mStatusControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.filter_status_all:
                        FiltersManager.getInstance().setStatus(null);
                        break;
                    case R.id.filter_status_available:
                        FiltersManager.getInstance().setStatus(UserStatus.AVAILABLE);
                        break;
                    case R.id.filter_status_not_available:
                        FiltersManager.getInstance().setStatus(UserStatus.BUSY);
                        break;
                }
            }
        });
    }

    @OnClick(R.id.filter_btn_close)
    public void onClickOnBack() {
        // Only the status is rolled back; city and specialty choices stay in the manager.
        FiltersManager.getInstance().restoreStatus(this);
        onBackPressed();
    }

    private void loadFilters() {
        // Three separate checks; a status other than null, AVAILABLE or BUSY checks no button.
        if (FiltersManager.getInstance().getStatus() == null) {
            mStatusAll.setChecked(true);
        }

        if (FiltersManager.getInstance().getStatus() == UserStatus.AVAILABLE) {
            mStatusAvailable.setChecked(true);
        }

        if (FiltersManager.getInstance().getStatus() == UserStatus.BUSY) {
            mStatusNotAvailable.setChecked(true);
        }

        // A null filter means no restriction and is shown with the filter_all text.
        if (FiltersManager.getInstance().getCity() != null) {
            mCity.setText(FiltersManager.getInstance().getCity());
        } else {
            mCity.setText(R.string.filter_all);
        }

        if (FiltersManager.getInstance().getSpeciality() != null) {
            mSpeciality.setText(FiltersManager.getInstance().getSpeciality().getName());
        } else {
            mSpeciality.setText(R.string.filter_all);
        }

        if (FiltersManager.getInstance().getSubspeciality() != null) {
            mSubspeciality.setText(FiltersManager.getInstance().getSubspeciality().getName());
        } else {
            mSubspeciality.setText(R.string.filter_all);
        }
    }

    @OnClick({R.id.filter_speciality, R.id.filter_speciality_title})
    public void showSelectSpecialty() {
        final List<Specialty> specialities = SpecialitiesManager.getInstance().getSpecialities();

        if (specialities != null) {
            // The array is one longer than the list: row 0 is the all entry and row i maps to
            // element i - 1. For example, 3 specialties give 4 rows, and row 2 selects the second
            // specialty.
            CharSequence[] specialitiesArray = new CharSequence[specialities.size() + 1];

            specialitiesArray[0] = getString(R.string.filter_all);
            for (int i = 1; i < (specialities.size() + 1); i++) {
                specialitiesArray[i] = specialities.get(i - 1).getName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_specialty);
            builder.setItems(specialitiesArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Row 0 clears the specialty. Any pick also clears the subspecialty, since
                    // subspecialties are chosen from the selected specialty's children.
                    if (which >= 1 && which < (specialities.size() + 1)) {
                        FiltersManager.getInstance().setSpeciality(specialities.get(which - 1));
                        FiltersManager.getInstance().setSubspeciality(null);
                    } else {
                        FiltersManager.getInstance().setSpeciality(null);
                        FiltersManager.getInstance().setSubspeciality(null);
                    }

                    // Redraws the labels so the new choice shows at once.
                    loadFilters();
                }
            });
            builder.show();
        } else {

            // With no cached list, fetch it, cache it, then re-enter this method to show the
            // dialog. An empty result is cached but shows nothing now; a later tap then opens a
            // dialog with only the all row.
            showProgressDialog(R.string.loading);
            ApiClient.getServiceClient(this).getSpecialities(UserManager.getInstance(this).getUser().getAccessToken(), new retrofit.Callback<List<Specialty>>() {
                @Override
                public void success(List<Specialty> specialties, Response response) {
                    dismissProgressDialog();
                    SpecialitiesManager.getInstance().setSpecialities(specialties);
                    if (specialties != null && !specialties.isEmpty()) {
                        showSelectSpecialty();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissProgressDialog();
                    ErrorManager.handleError(FilterActivity.this, error, getString(R.string.api_generic));
                }
            });
        }
    }

    @OnClick({R.id.filter_subspeciality, R.id.filter_subspeciality_title})
    public void showSelectSubspecialty() {

        final Specialty parentSpecialty = FiltersManager.getInstance().getSpeciality();

        // Nothing opens unless a specialty is selected and it has children.
        if (parentSpecialty != null && parentSpecialty.getChilds() != null && !parentSpecialty.getChilds().isEmpty()) {

            final List<Specialty> specialities = parentSpecialty.getChilds();
            if (specialities != null) {
                CharSequence[] specialitiesArray = new CharSequence[specialities.size() + 1];

                specialitiesArray[0] = getString(R.string.filter_all);
                for (int i = 1; i < (specialities.size() + 1); i++) {
                    specialitiesArray[i] = specialities.get(i - 1).getName();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.select_subspecialty);
                builder.setItems(specialitiesArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same row mapping as the specialty dialog: row 0 clears the subspecialty,
                        // and row i picks child i - 1.
                        if (which >= 1 && which < (specialities.size() + 1)) {
                            FiltersManager.getInstance().setSubspeciality(specialities.get(which - 1));
                        } else {
                            FiltersManager.getInstance().setSubspeciality(null);
                        }

                        loadFilters();
                    }
                });
                builder.show();
            }
        }
    }

    @OnClick({R.id.filter_city, R.id.filter_city_title})
    public void showSelectCity() {
        // The dialog opens only when cities are cached and non-empty; otherwise they are fetched
        // first.
        if (mCities != null && !mCities.isEmpty()) {
            CharSequence[] citiesArray = new CharSequence[mCities.size() + 1];

            citiesArray[0] = getString(R.string.filter_all);
            for (int i = 1; i < (mCities.size() + 1); i++) {
                citiesArray[i] = mCities.get(i - 1);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_city);
            builder.setItems(citiesArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Row 0 clears the city filter, and row i picks mCities element i - 1.
                    if (which >= 1 && which < (mCities.size() + 1)) {
                        FiltersManager.getInstance().setCity(mCities.get(which - 1));
                    } else {
                        FiltersManager.getInstance().setCity(null);
                    }

                    loadFilters();
                }
            });
            builder.show();
        } else {

            showProgressDialog(R.string.loading);
            ApiClient.getServiceClient(this).getCities(UserManager.getInstance(this).getUser().getAccessToken(), new retrofit.Callback<List<String>>() {
                @Override
                public void success(List<String> cities, Response response) {
                    if (cities != null && !cities.isEmpty()) {
                        // Keeps names that are non-blank after trimming, stored untrimmed. For
                        // example, B, a space and A become A then B after the sort.
                        mCities = new ArrayList<String>();
                        if (cities != null) {
                            for (String city : cities) {
                                if (!city.trim().isEmpty()) {
                                    mCities.add(city);
                                }
                            }
                        }

                        // Natural String order compares character codes, so it is case-sensitive
                        // and uppercase names sort before lowercase ones.
                        Collections.sort(mCities, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                if (lhs != null && rhs != null) {
                                    return lhs.compareTo(rhs);
                                }
                                return 0;
                            }
                        });

                        dismissProgressDialog();
                        // Only blank names left: showing the selector again would refetch endlessly.
                        if (!mCities.isEmpty()) {
                            showSelectCity();
                        }
                    } else {
                        // On a null or empty response mCities is left as it was, so a later tap
                        // fetches again.
                        dismissProgressDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    // The dialog and error are skipped if the activity is already closing.
                    if (!isFinishing()) {
                        dismissProgressDialog();
                        ErrorManager.handleError(FilterActivity.this, error, getString(R.string.api_generic));
                    }
                }
            });
        }
    }

    @OnClick(R.id.filter_btn_clear)
    public void onClickOnClearFilters() {
        // Clears the manager's filters and redraws every control from the cleared state.
        FiltersManager.getInstance().reset();
        loadFilters();

    }

    @OnClick(R.id.filter_btn_apply)
    public void onClickOnApplyFilters() {
        // Choices were written to the manager as they were picked, so applying only closes the
        // screen and does not restore the status snapshot.
        onBackPressed();
    }
}
