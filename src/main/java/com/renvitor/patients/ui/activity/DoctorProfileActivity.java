/*
 * Shows a doctor passed in the "doctor" extra: name, picture, status and specialities. With the
 * "addDoctor" extra the patient can send the doctor a contact request; without it the patient can
 * ask for an appointment, which a busy doctor refuses with DoctorIsBusyDialog. The offices button
 * lists the doctor's offices in OfficesDialog.
 */
package com.renvitor.patients.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvitor.event.UpdateAppointmentsEvent;
import com.renvitor.event.UpdateContactsEvents;
import com.renvitor.managers.BusManager;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.Contact;
import com.renvitor.model.Office;
import com.renvitor.model.RequestAddDoctor;
import com.renvitor.model.Specialty;
import com.renvitor.model.User;
import com.renvitor.model.UserStatus;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.patients.item.ItemSpecialty;
import com.renvitor.patients.ui.dialog.DoctorIsBusyDialog;
import com.renvitor.ui.activity.CMDBaseActivity;
import com.renvitor.ui.dialog.OfficesDialog;
import com.utilities.component.CircleImageView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoctorProfileActivity extends CMDBaseActivity {

    /**
     * Must hold a serialized User; onCreate casts it without a check, and the rest of the screen
     * reads it.
     */
    public static final String ARG_DOCTOR = "doctor";
    /**
     * Read with the default false, so a caller that leaves it out gets the appointment mode.
     */
    public static final String ARG_ADD_DOCTOR = "addDoctor";

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.doctor_profile_picture)
    CircleImageView mPicture;

    @BindView(R.id.doctor_profile_name)
    TextView mName;

    @BindView(R.id.doctor_profile_status)
    ImageView mStatus;

    @BindView(R.id.doctor_profile_specialities)
    LinearLayout mSpecialities;

    @BindView(R.id.doctor_profile_btn_add)
    View mBtnAdd;

    @BindView(R.id.doctor_profile_btn_appointment)
    View mBtnAppointment;

    /**
     * Set once in onCreate; the click handlers send its id and check its status.
     */
    private User mDoctor;

    /**
     * True when the doctor is not yet a contact, so the screen offers the contact request instead
     * of the appointment.
     */
    private boolean mAddDoctor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDoctor = (User) getIntent().getSerializableExtra(ARG_DOCTOR);
        mAddDoctor = getIntent().getBooleanExtra(ARG_ADD_DOCTOR, false);

        // Exactly one of the two buttons shows, chosen by mAddDoctor.
        mBtnAdd.setVisibility(mAddDoctor ? View.VISIBLE : View.GONE);
        mBtnAppointment.setVisibility(mAddDoctor ? View.GONE : View.VISIBLE);

        loadDoctorData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_doctor_profile;
    }

    @Override
    protected void initUi() {
        mToolbarTitle.setText(R.string.doctor_profile_title);
    }

    private void loadDoctorData() {
        // toString joins name and lastname with a space and drops a null part, so a doctor with
        // only a name shows just that name.
        mName.setText(mDoctor.toString());

        // hasPicture is false for a null or empty img; then the picture view keeps what the layout
        // gives it.
        if (mDoctor.hasPicture()) {
            ImageLoader.getInstance().displayImage(mDoctor.getImg(), mPicture, mDisplayImageOptions);
        }

        // A null or unknown status reads as BUSY, so it shows the offline icon.
        if (mDoctor.getUserStatus() == UserStatus.AVAILABLE) {
            mStatus.setImageResource(R.drawable.ic_status_online);
        } else {
            mStatus.setImageResource(R.drawable.ic_status_offline);
        }

        // Cleared first so that a second call does not repeat rows; with three specialities, two
        // calls without it would show six.
        mSpecialities.removeAllViews();
        if (mDoctor.getSpecialities() != null) {
            for (Specialty specialty : mDoctor.getSpecialities()) {
                mSpecialities.addView(new ItemSpecialty(specialty).getView(null, this));
            }
        }
    }

    private String getAccessToken() {
        // Reads the stored user from preferences on each call; it assumes someone is signed in, as
        // getUser returns null otherwise.
        return UserManager.getInstance(this).getUser().getAccessToken();
    }

    @OnClick(R.id.toolbar_btn_back)
    public void onClickOnBack() {
        onBackPressed();
    }

    /**
     * Sends the contact request; on success the contacts lists refresh and the screen closes.
     */
    @OnClick(R.id.doctor_profile_btn_add)
    public void onClickOnAddDoctor() {
        showProgressDialog(R.string.loading);
        // The body carries only the doctor's id; the returned Contact is not read.
        ApiClient.getServiceClient(this).addDoctor(getAccessToken(), new RequestAddDoctor(mDoctor.getId()), new Callback<Contact>() {
            @Override
            public void success(Contact contact, Response response) {
                // Posted before the isFinishing check, so the lists refresh even when the user has
                // already left this screen; BusManager delivers it on the main thread.
                BusManager.getInstance().post(new UpdateContactsEvents());
                // The reply can arrive after the activity started finishing, and then no dialog,
                // toast or finish call is made.
                if (!isFinishing()) {
                    dismissProgressDialog();
                    Toast.makeText(DoctorProfileActivity.this, R.string.contact_request_sent_ok, Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // The api name chooses the keys of the error strings,
                    // response_error_[apiName]_[code] first.
                    ErrorManager.handleError(DoctorProfileActivity.this, error, getString(R.string.api_contact));
                }
            }
        });
    }

    /**
     * Asks the doctor for an appointment, unless the doctor is not available.
     */
    @OnClick(R.id.doctor_profile_btn_appointment)
    public void onClickOnNewAppointment() {
        // The check uses the status that came with the extra, and a busy doctor gets no request at
        // all.
        if (mDoctor.getUserStatus() != UserStatus.AVAILABLE) {
            new DoctorIsBusyDialog(this, getString(R.string.doctor_busy_title), getString(R.string.doctor_busy_message)).show();
            return;
        }

        showProgressDialog(R.string.loading);
        // The same RequestAddDoctor body names the doctor for an appointment as for a contact
        // request.
        ApiClient.getServiceClient(this).newAppointment(getAccessToken(), new RequestAddDoctor(mDoctor.getId()), new Callback<Appointment>() {
            @Override
            public void success(Appointment appointment, Response response) {
                // As with contacts, the appointments lists are told to refresh before the
                // finishing check.
                BusManager.getInstance().post(new UpdateAppointmentsEvent());
                if (!isFinishing()) {
                    dismissProgressDialog();
                    Toast.makeText(DoctorProfileActivity.this, R.string.appointment_request_sent_ok, Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    ErrorManager.handleError(DoctorProfileActivity.this, error, getString(R.string.api_appointment));
                }
            }
        });
    }

    @OnClick(R.id.doctor_profile_btn_offices)
    public void onClickOnOffices() {
        showProgressDialog(R.string.loading);
        // Offices are fetched again on each tap; nothing is cached between taps.
        ApiClient.getServiceClient(this).getOffices(getAccessToken(), mDoctor.getId(), new Callback<List<Office>>() {
            @Override
            public void success(List<Office> offices, Response response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    OfficesDialog dialog = new OfficesDialog(DoctorProfileActivity.this);
                    // An empty list is still passed on and the dialog still opens.
                    dialog.setOffices(offices);
                    dialog.show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // Office errors fall back to the generic api name's strings.
                    ErrorManager.handleError(DoctorProfileActivity.this, error, getString(R.string.api_generic));
                }
            }
        });
    }
}
