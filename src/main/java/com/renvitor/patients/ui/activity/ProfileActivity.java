/*
 * Shows a user's profile, taken from the ARG_USER extra. onCreate reads that user and decides
 * whether it belongs to the logged-in account, and hides the edit buttons if it does not. onResume
 * first draws whatever is in mUser. For the user's own profile it then fetches the user from the
 * server and keeps the stored password. It saves that copy in UserManager and draws again, or
 * draws the stored user if the request fails. mUser and mIsOwnProfile are shared between these
 * steps, and loadUserData() is the only method that writes the views.
 */
package com.renvitor.patients.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvitor.managers.UserManager;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.ui.activity.CMDBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utilities.component.CircleImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivity extends CMDBaseActivity {

    public static final String ARG_USER = "user";

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.profile_name)
    TextView mName;

    @BindView(R.id.profile_phone)
    TextView mPhone;

    @BindView(R.id.profile_email)
    TextView mEmail;

    @BindView(R.id.profile_picture)
    CircleImageView mPicture;

    @BindView(R.id.profile_payment_status)
    ImageView mPaymentStatus;

    @BindView(R.id.profile_btn_edit)
    View mBtnEdit;

    @BindView(R.id.profile_btn_edit_payment_method)
    View mBtnEditPayment;

    private User mUser = null;

    /**
     * Set once in onCreate and read on every onResume to decide whether the server is queried.
     */
    private boolean mIsOwnProfile = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get data from intent
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey(ARG_USER)) {
            mUser = (User) extras.getSerializable(ARG_USER);
        }

        // Checks if the logged user is the same as the profile's user
        if (mUser == null || mUser.getId().equals(UserManager.getInstance(this).getUser().getId())) {
            mIsOwnProfile = true;
        } else {
            // Hide edit buttons
            mIsOwnProfile = false;
            // The edit buttons are hidden once here, and nothing shown makes them visible again.
            mBtnEdit.setVisibility(View.GONE);
            mBtnEditPayment.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws the user from the intent right away, so the screen is filled while the request
        // runs.
        loadUserData();

        if (mIsOwnProfile) {
            // Get user from server
            showProgressDialog(R.string.loading);

            ApiClient.getServiceClient(this).getUser(UserManager.getInstance(this).getUser().getId(), UserManager.getInstance(this).getUser().getAccessToken(), new Callback<User>() {
                @Override
                public void success(User user, Response response) {

                    // If the activity is finishing, the response is ignored entirely.
                    if (!ProfileActivity.this.isFinishing()) {
                        dismissProgressDialog();

                        // The server copy is given the password held locally before it replaces
                        // the stored user.
                        user.setPassword(UserManager.getInstance(ProfileActivity.this).getUser().getPassword());

                        UserManager.getInstance(ProfileActivity.this).setUser(user);

                        mUser = user;

                        loadUserData();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissProgressDialog();

                    // On failure, the screen shows the locally stored logged-in user instead.
                    mUser = UserManager.getInstance(ProfileActivity.this).getUser();

                    loadUserData();
                }
            });
        }
    }

    private void loadUserData() {
        // With no user, the views keep the content they already had.
        if (mUser != null) {
            mName.setText(mUser.toString());

            // The picture is loaded only when the user has one, so otherwise the image view keeps
            // what it already shows.
            if (mUser.hasPicture()) {
                ImageLoader.getInstance().displayImage(mUser.getImg(), mPicture, mDisplayImageOptions);
            }

            // A null or empty phone hides the row; otherwise the phone is put into the
            // profile_phone_format string resource and shown.
            if (mUser.getPhone() == null || mUser.getPhone().isEmpty()) {
                mPhone.setVisibility(View.GONE);
            } else {
                String phone = String.format(getString(R.string.profile_phone_format), mUser.getPhone());
                mPhone.setText(phone);
                mPhone.setVisibility(View.VISIBLE);
            }

            if (mUser.getEmail() == null || mUser.getEmail().isEmpty()) {
                mEmail.setVisibility(View.GONE);
            } else {
                mEmail.setText(mUser.getEmail());
                mEmail.setVisibility(View.VISIBLE);
            }

            // A non-empty customer id shows ic_accept as the payment status; null or empty shows
            // ic_cancel_2.
            if (mUser.getCustomerId() == null || mUser.getCustomerId().isEmpty()) {
                mPaymentStatus.setImageResource(R.drawable.ic_cancel_2);
            } else {
                mPaymentStatus.setImageResource(R.drawable.ic_accept);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initUi() {
        mToolbarTitle.setText(R.string.option_profile);
    }

    @OnClick(R.id.toolbar_btn_back)
    public void onClickOnBack() {
        onBackPressed();
    }

    @OnClick(R.id.profile_btn_edit)
    public void onClickOnEditProfile() {
        // When the user comes back from editing, onResume runs again, so the profile is fetched
        // and drawn again.
        startActivity(new Intent(this, EditProfileActivity.class));
    }

    @OnClick(R.id.profile_btn_edit_payment_method)
    public void onClickOnEditPaymentMethod() {
        startActivity(new Intent(this, EditPaymentMethodActivity.class));
    }
}
