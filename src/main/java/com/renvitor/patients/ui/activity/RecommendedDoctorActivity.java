/*
 * Shows a recommended doctor passed in the intent as a serialized User, and lets the patient
 * close, browse the directory, or open the doctor's profile. onCreate reads the extra, and
 * loadData fills in the name, specialty and picture, or shows a generic error toast and finishes
 * when no doctor came. Tapping the doctor fetches the patient's contacts with the stored access
 * token and decides whether the doctor is already a contact. It then opens DoctorProfileActivity
 * with the addDoctor flag. Accepting restarts MainActivity on the directory screen.
 */
package com.renvitor.patients.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Contact;
import com.renvitor.model.ContactStatus;
import com.renvitor.model.ScreenName;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.ui.activity.CMDBaseActivity;
import com.renvitor.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendedDoctorActivity extends CMDBaseActivity {
    /**
     * Intent extra key under which callers must put a Serializable User; any other type fails the
     * cast in onCreate.
     */
    public static final String ARG_DOCTOR = "doctor";
    /**
     * Loading, empty and failed images all show default_user. Images are cached in memory only,
     * decoded as RGB_565 at 2 bytes per pixel instead of 4, and stretched to the view's exact
     * size. The view is cleared before each load so an old picture never shows.
     */
    protected DisplayImageOptions displayImageOptions =
        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user)
            .showImageForEmptyUri(R.drawable.default_user)
            .showImageOnFail(R.drawable.default_user)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .resetViewBeforeLoading(true)
            .build();
    @BindView(R.id.dialog_doctor_name)
    TextView mDoctorName;
    @BindView(R.id.dialog_doctor_pictre)
    ImageView mDoctorImage;
    @BindView(R.id.dialog_doctor_specialty)
    TextView mDoctorSpeciality;
    private User mDoctor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks matter: an intent without extras, or extras without this key, leaves mDoctor
        // null, which loadData treats as an error.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ARG_DOCTOR)) { mDoctor = (User) getIntent().getExtras().getSerializable(ARG_DOCTOR); }
        // loadData writes to the bound views, so it is called only after super.onCreate.
        this.loadData();
    }

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_call_recommended_doctor; }

    @Override
    protected void initUi() { }

    @OnClick(R.id.dialog_btn_close)
    public void onClickOnBack() { this.onBackPressed(); }

    private void loadData() {
        if (mDoctor != null) {
            mDoctorName.setText(mDoctor.getName() + " " + mDoctor.getLastname());
            mDoctorSpeciality.setText(mDoctor.getSpecialtiesFormatted());
            // Without a picture nothing is loaded and the image view keeps whatever the layout
            // gave it.
            if (mDoctor.hasPicture()) { ImageLoader.getInstance().displayImage(mDoctor.getImg(), mDoctorImage, displayImageOptions); }
        } else {
            Toast.makeText(this, getString(R.string.response_error_generic_default), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @OnClick(R.id.dialog_accept)
    public void onSearchInDirectory() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so MainActivity becomes the
        // only one and back from it does not return here.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra(Constant.ARG_SCREEN_TO_OPEN, ScreenName.DIRECTORY.getName());
        this.startActivity(mainIntent);
        this.finish();
    }

    @OnClick(R.id.dialog_doctor_container)
    public void onClickOnDoctor() {
        this.showProgressDialog(R.string.loading);
        // The token comes from the current user. The callback arrives later, by which time the
        // activity may already be closing.
        ApiClient.getServiceClient(this).getMyDoctors(UserManager.getInstance(RecommendedDoctorActivity.this).getUser().getAccessToken(), new Callback<List<Contact>>() {
            @Override
            public void success(List<Contact> contacts, Response response) {
                // Skipping the work once finishing avoids dismissing a dialog or starting an
                // activity from a closed screen.
                if (!isFinishing()) {
                    // The doctor counts as a contact if any non-rejected contact points to them
                    boolean isContact = false;
                    if (contacts != null) {
                        for (Contact contact :
                            contacts) {
                            // Example: contacts [doctor 5 REJECTED, doctor 5 in any other status]
                            // turn isContact true at the second entry, so addDoctor is false; only
                            // rejected matches, no match, or a null list leave it false.
                            if (contact.getDoctorId().equals(mDoctor.getId()) && contact.getStatus() != ContactStatus.REJECTED) {
                                isContact = true;
                                break;
                            }
                        }
                    }
                    dismissProgressDialog();
                    Intent intent = new Intent(RecommendedDoctorActivity.this, DoctorProfileActivity.class);
                    intent.putExtra("doctor", mDoctor);
                    // Negated, so the profile screen is told to offer adding the doctor only when
                    // no non-rejected contact exists.
                    intent.putExtra("addDoctor", !isContact);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the dialog is still dismissed, and ErrorManager receives the generic
                // API message as its fallback text.
                if (!isFinishing()) {
                    dismissProgressDialog();
                    ErrorManager.handleError(RecommendedDoctorActivity.this, error, getString(R.string.api_generic));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so it overrides the default exit animation, pairing
        // hold for the revealed screen with slide_out_bottom for this one.
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }
}
