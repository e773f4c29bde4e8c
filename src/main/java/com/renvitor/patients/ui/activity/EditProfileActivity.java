/*
 * Lets the signed-in user edit name, last name, email, password, phone and profile picture, and
 * sends the changes to the server. onCreate builds a Saripaar validator over the annotated fields
 * and fills the form from the UserManager's stored user. Tapping save runs validation; on success
 * a newly captured picture is uploaded to S3 first, and otherwise the update call goes straight
 * out. A successful update replaces the stored user and closes the screen. mPicturePath is set by
 * the picture-taking result and mPictureURL by the upload, and together they decide whether an
 * upload happens and whether an image URL is sent.
 */
package com.renvitor.patients.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvitor.managers.AwsS3Manager;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.RequestUpdateUser;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.R;
import com.renvitor.ui.activity.CMDBaseActivity;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.component.CircleImageView;
import com.utilities.listener.HandlerResponseData;
import com.utilities.util.TakePictureActivity;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileActivity extends CMDBaseActivity implements Validator.ValidationListener {

    /**
     * Matched in onActivityResult to recognise the TakePictureActivity result.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 100;

    /**
     * The Order values 1 to 4 set the validation order, and onValidationFailed shows only the
     * first error, so the lowest-ordered failing field is the one flagged.
     */
    @NotEmpty(messageResId = R.string.validation_field_required)
    @BindView(R.id.edit_profile_name)
    @Order(1)
    EditText mFirstName;

    @NotEmpty(messageResId = R.string.validation_field_required)
    @BindView(R.id.edit_profile_lastname)
    @Order(2)
    EditText mLastName;

    @BindView(R.id.edit_profile_email)
    @Email(messageResId = R.string.validation_email_field_required)
    @Order(3)
    EditText mEmail;

    /**
     * Must be at least 6 characters while its rule is active; loadUserData removes the rule for
     * Facebook or Google accounts.
     */
    @BindView(R.id.edit_profile_password)
    @Password(messageResId = R.string.validation_password_field_required, min = 6)
    @Order(4)
    EditText mPassword;

    /**
     * Has no validation rule, so any text, including an empty one, is sent.
     */
    @BindView(R.id.edit_profile_phone)
    EditText mPhone;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.edit_profile_picture_image)
    CircleImageView mPicture;

    protected Validator mValidator;

    protected DisplayImageOptions userDisplayImageOptions;

    /**
     * Local path of a newly captured picture; it stays null until one is taken, and while it is
     * non-null a save goes through the upload first.
     */
    private String mPicturePath;
    /**
     * URL handed back by the upload; getUserFromForm adds it to the request only once it is set.
     */
    private String mPictureURL;

    {
        // The default_user drawable stands in while loading, for an empty URI and on failure; the
        // same options are used for both the stored remote picture and a local capture.
        userDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user)
                .showImageForEmptyUri(R.drawable.default_user)
                .showImageOnFail(R.drawable.default_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The validator must exist before loadUserData runs, because that method may remove rules
        // from it.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        loadUserData();
    }

    private void loadUserData() {
        // Reads the locally stored user to prefill every field, including the password.
        User user = UserManager.getInstance(this).getUser();
        mFirstName.setText(user.getName());
        mLastName.setText(user.getLastname());
        mEmail.setText(user.getEmail());
        mPassword.setText(user.getPassword());
        mPhone.setText(user.getPhone());

        if (user.hasPicture()) {
            ImageLoader.getInstance().displayImage(user.getImg(), mPicture, userDisplayImageOptions);
        }

        // For accounts with a non-empty Facebook or Google id, email and password are cleared,
        // hidden and stripped of their rules. That way the blank hidden fields cannot block
        // validation, and getUserFromForm leaves them off the request.
        if ((user.getFacebookId() != null && !user.getFacebookId().isEmpty()) ||
                (user.getGoogleId() != null && !user.getGoogleId().isEmpty())) {

            mEmail.setText("");
            mPassword.setText("");

            mPassword.setVisibility(View.GONE);
            mEmail.setVisibility(View.GONE);

            mValidator.removeRules(mPassword);
            mValidator.removeRules(mEmail);

        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void initUi() {

        mToolbarTitle.setText(R.string.option_edit_profile);
    }

    @OnClick(R.id.toolbar_btn_back)
    public void onClickOnBack() {
        onBackPressed();
    }

    private void uploadPictureAndSaveUser() {
        // This dialog stays up through saveUser and is dismissed only in its callbacks or in the
        // upload's error path.
        showProgressDialog(R.string.loading_signup);
        AwsS3Manager.getInstance().uploadFile(this, mPicturePath, new HandlerResponseData() {
            @Override
            public void onSuccessResponse(Object response) {
                // The upload's success value is expected to be the file URL as a String; the save
                // proceeds only in that case.
                if (response != null && response instanceof String) {
                    mPictureURL = (String) response;
                    saveUser();
                }
            }

            @Override
            public void onErrorResponse(HandlerResponseData.TypeError error) {

                // Dialog dismissal and error display touch views, so they are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ErrorManager.handleError(EditProfileActivity.this, ErrorManager.ErrorType.UNKNOWN);
                    }
                });
            }
        });
    }

    private void saveUser() {
        // Sends the form as a RequestUpdateUser with the stored access token; callers show the
        // progress dialog before calling this.
        ApiClient.getServiceClient(this).updateUser(UserManager.getInstance(this).getUser().getAccessToken(), getUserFromForm(), new retrofit.Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Skips all UI work if the activity is already closing when the response arrives.
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // When a password was typed, it is copied onto the returned user so that the
                    // locally stored user keeps it.
                    if (!mPassword.getText().toString().isEmpty()) {
                        user.setPassword(mPassword.getText().toString());
                    }
                    UserManager.getInstance(EditProfileActivity.this).setUser(user);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                if (!isFinishing()) {
                    dismissProgressDialog();
                    ErrorManager.handleError(EditProfileActivity.this, error, getString(R.string.api_register));
                }
            }
        });
    }

    /**
     * Name, last name and phone are always set. Email and password are set only when non-empty,
     * and the image only after an upload, so hidden social-login fields and an unchanged picture
     * are never set on the request.
     */
    private RequestUpdateUser getUserFromForm() {
        RequestUpdateUser user = new RequestUpdateUser();

        user.setName(mFirstName.getText().toString());
        user.setLastname(mLastName.getText().toString());
        if (!mEmail.getText().toString().isEmpty()) {
            user.setEmail(mEmail.getText().toString());
        }

        if (!mPassword.getText().toString().isEmpty()) {
            user.setPassword(mPassword.getText().toString());
        }

        user.setPhone(mPhone.getText().toString());
        if (mPictureURL != null) {
            user.setImg(mPictureURL);
        }

        return user;
    }

    @Override
    public void onValidationSucceeded() {
        // With a captured picture, the upload's success handler is what calls saveUser, after it
        // sets mPictureURL.
        if (mPicturePath != null) {
            uploadPictureAndSaveUser();
        } else {
            showProgressDialog(R.string.loading_signup);
            saveUser();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        ValidationError error;
        View view;
        String message;

        // Only the first error is reported: as an inline error when its view is an EditText,
        // otherwise as a long toast.
        if (errors != null && !errors.isEmpty()) {
            error = errors.get(0);
            view = error.getView();
            message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @OnClick(R.id.edit_profile_picture_image)
    public void takePicture() {
        // The result comes back through onActivityResult with REQUEST_CODE_TAKE_PICTURE.
        startActivityForResult(new Intent(this, TakePictureActivity.class), REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves any earlier picture path unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    mPicturePath = data.getStringExtra("picture");
                    // Display captured picture.
                    loadImageFromFile("file://" + mPicturePath);
                    break;
            }
        }
    }

    /**
     * Displays the picture at the given URI in the profile picture view.
     */
    private void loadImageFromFile(String picturePath) {
        // Display captured picture.
        ImageLoader.getInstance().displayImage(picturePath, mPicture, userDisplayImageOptions);
    }

    @OnClick(R.id.edit_profile_btn_register)
    public void onClickOnSave() {
        // The validator reports back through onValidationSucceeded or onValidationFailed on this
        // activity.
        mValidator.validate();
    }
}
