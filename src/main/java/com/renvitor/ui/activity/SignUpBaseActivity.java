/*
 * Base sign-up screen. It reads name, email, password and phone from EditText fields, validates
 * them with a Saripaar Validator, optionally uploads a profile photo to S3, then registers the
 * user through the API. takePicture leads to onActivityResult, which stores mPicturePath; the
 * validation callbacks then either upload first and register with the returned URL, or register
 * directly. The progress dialog opened before the upload or registration is closed in the
 * callbacks, and on success the user is stored in UserManager before the subclass hook
 * onRegisterSucceeded runs.
 */
package com.renvitor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvitor.R;
import com.renvitor.managers.AwsS3Manager;
import com.renvitor.managers.ErrorManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.RequestRegister;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.utils.Settings;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.component.CircleImageView;
import com.utilities.listener.HandlerResponseData;
import com.utilities.util.TakePictureActivity;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SignUpBaseActivity extends CMDBaseActivity implements Validator.ValidationListener {

    /**
     * Request code that ties onActivityResult back to takePicture.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 100;
    protected CircleImageView mPicture;
    protected EditText mFirstNameField;
    protected EditText mLastNameField;
    protected EditText mEmailField;
    protected EditText mPasswordField;
    protected EditText mPhoneField;
    /**
     * S3 URL of the uploaded photo. It stays null when no photo was taken, and getUserFromForm
     * then leaves the image unset.
     */
    private String mPictureURL;
    protected Validator mValidator;
    private User mFacebookUser = null;
    /**
     * Local file path returned by TakePictureActivity; whether it is set decides if validation
     * success uploads before registering.
     */
    private String mPicturePath;
    /**
     * Shows default_user while loading, for an empty URI and on failure; RGB_565 uses two bytes
     * per pixel, and EXIF orientation is applied.
     */
    protected DisplayImageOptions userDisplayImageOptions = new DisplayImageOptions.Builder()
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator reports its result through this activity's onValidationSucceeded and
        // onValidationFailed.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void initUi() {
    }

    public abstract void onRegisterSucceeded();

    /**
     * Shows the progress dialog and uploads the photo at mPicturePath. A String result is kept as
     * mPictureURL before registerUser runs, so the request carries the image. The error branch
     * dismisses the dialog and reports a network error through runOnUiThread.
     */
    private void uploadPictureAndRegisterUser() {
        showProgressDialog(R.string.loading_signup);
        AwsS3Manager.getInstance().uploadFile(this, mPicturePath, new HandlerResponseData() {
            @Override
            public void onSuccessResponse(Object data) {
                // Registration proceeds only when the upload result is a non-null String.
                if ((data != null) && (data instanceof String)) {
                    mPictureURL = (String) data;
                    registerUser();
                }
            }

            @Override
            public void onErrorResponse(TypeError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ErrorManager.handleError(SignUpBaseActivity.this, ErrorManager.ErrorType.NETWORK);
                    }
                });
            }
        });
    }

    private void registerUser() {
        ApiClient.getServiceClient(this).registerUser(getUserFromForm(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Results are ignored once the activity is finishing, so no dialog or UI work runs
                // on a closing screen.
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // The password typed in the form is set on the returned user before it is
                    // stored in UserManager.
                    user.setPassword(mPasswordField.getText().toString());
                    UserManager.getInstance(SignUpBaseActivity.this).setUser(user);
                    onRegisterSucceeded();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // The failure is reported with the api_register label.
                    ErrorManager.handleError(SignUpBaseActivity.this, error, getString(R.string.api_register));
                }
            }
        });
    }

    /**
     * Builds the request from the current text of the fields. The user type comes from Settings,
     * and the image is set only after a successful upload has filled mPictureURL.
     */
    private RequestRegister getUserFromForm() {
        RequestRegister user = new RequestRegister();
        user.setName(mFirstNameField.getText().toString());
        user.setLastname(mLastNameField.getText().toString());
        user.setEmail(mEmailField.getText().toString());
        user.setPassword(mPasswordField.getText().toString());
        user.setUserType(Settings.getUserType(this));
        user.setPhone(mPhoneField.getText().toString());
        if (mPictureURL != null) {
            user.setImg(mPictureURL);
        }
        return user;
    }

    @Override
    public void onValidationSucceeded() {
        // A taken photo sends control down the upload path. Otherwise the progress dialog is shown
        // here, because registerUser does not show one itself.
        if (mPicturePath != null) {
            uploadPictureAndRegisterUser();
        } else {
            showProgressDialog(R.string.loading_signup);
            registerUser();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error is shown: as the field's error when its view is an EditText,
        // otherwise as a long toast. A null or empty list does nothing.
        if (errors != null && !errors.isEmpty()) {
            ValidationError error = errors.get(0);
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void takePicture() {
        Intent i = new Intent(this, TakePictureActivity.class);
        startActivityForResult(i, REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave any earlier photo in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                mPicturePath = data.getStringExtra("picture");
                loadImageFromFile("file://" + mPicturePath);
            }
        }
    }

    private void loadImageFromFile(String picturePath) {
        ImageLoader.getInstance().displayImage(picturePath, mPicture, userDisplayImageOptions);
    }
}
