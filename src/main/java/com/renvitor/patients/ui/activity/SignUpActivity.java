/*
 * Patient sign-up screen that declares the form fields and their Saripaar rules and leaves the
 * rest to SignUpBaseActivity. initUi passes the bound views into the base class's fields. The
 * register button starts validation. onRegisterSucceeded, an override of the base class, opens
 * MainActivity and closes this screen.
 */
package com.renvitor.patients.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvitor.patients.R;
import com.renvitor.ui.activity.SignUpBaseActivity;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.utilities.component.CircleImageView;

public class SignUpActivity extends SignUpBaseActivity {
    public static final String ARG_USER = "user";
    private static final int REQUEST_CODE_TAKE_PICTURE = 100;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.signup_picture_image)
    CircleImageView ivImage;
    @NotEmpty(messageResId = R.string.validation_field_required)
    @Order(value = 1)
    @BindView(R.id.signup_input_name)
    EditText etFirstName;
    @NotEmpty(messageResId = R.string.validation_field_required)
    @Order(value = 2)
    @BindView(R.id.signup_input_lastname)
    EditText etLastName;
    @Email(messageResId = R.string.validation_email_field_required)
    @Order(value = 3)
    @BindView(R.id.signup_input_email)
    EditText etEmail;
    /**
     * A password shorter than 6 characters fails with the password message.
     */
    @Password(min = 6, messageResId = R.string.validation_password_field_required)
    @Order(value = 4)
    @BindView(R.id.signup_input_password)
    EditText etPassword;
    /**
     * Phone carries no rule, so it may be left empty.
     */
    @BindView(R.id.signup_input_phone)
    EditText etPhone;

    @OnClick(R.id.signup_btn_register)
    public void onClickOnRegister() { mValidator.validate(); }

    @Override
    protected void initUi() {
        // Copies the bound views into the base class's fields, so its shared sign-up code reads
        // this layout's views.
        mFirstNameField = etFirstName;
        mLastNameField = etLastName;
        mEmailField = etEmail;
        mPasswordField = etPassword;
        mPhoneField = etPhone;
        mPicture = ivImage;
        mToolbarTitle.setText(R.string.signup_title);
    }

    @Override
    public void onRegisterSucceeded() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity by removing the activities above it instead of
        // stacking a new copy; finish also removes this screen.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(mainIntent);
        this.finish();
    }

    @OnClick(R.id.signup_picture_image)
    public void onClickOnProfilePicture() { this.takePicture(); }

    @OnClick(R.id.toolbar_btn_back)
    public void onClickOnBack() { this.onBackPressed(); }
}
