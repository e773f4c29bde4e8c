/*
 * Login screen built on LoginBaseActivity. It binds the Google sign-in button and the email and
 * password fields, hands those fields to the base class in initUi(), and maps each button to an
 * action. Email login only starts validation; the Saripaar annotations check the email format
 * first and then a password of at least 6 characters, in @Order sequence. When onLoginSucceed() is
 * called, the main screen opens and this activity closes.
 */
package com.renvitor.patients.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvitor.patients.R;
import com.renvitor.ui.activity.LoginBaseActivity;
import com.google.android.gms.common.SignInButton;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;

public class LoginActivity extends LoginBaseActivity {

    private static final String TAG = "RenviTor";

    @BindView(R.id.login_btn_login_with_google)
    SignInButton mGoogleSignInButton;

    @BindView(R.id.login_input_email)
    @Email(messageResId = R.string.validation_email_field_required)
    @Order(value = 1)
    EditText etEmail;

    @BindView(R.id.login_input_password)
    @Password(min = 6, messageResId = R.string.validation_password_field_required)
    @Order(value = 2)
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the Google button the same scopes as the base class's sign-in options.
        mGoogleSignInButton.setScopes(mGoogleSignInOptions.getScopeArray());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initUi() {
        // The base class uses these references, not the annotated fields, so both must be assigned
        // here.
        mEmailField = etEmail;
        mPassowordField = etPassword;
    }

    @Override
    public void onLoginSucceed() {
        startMain();
    }

    @OnClick(R.id.login_btn_login)
    public void onClickOnLogin() {
        // Runs the annotation rules on etEmail and etPassword; this method does nothing with the
        // outcome itself.
        mValidator.validate();
    }

    @OnClick(R.id.login_btn_register)
    public void onClickOnRegister() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.login_btn_login_with_google)
    public void onClickOnLoginWithGoogle() {
        loginWithGoogle();
    }

    @OnClick(R.id.login_btn_login_with_facebook)
    public void onClickOnLoginWithFacebook() {
        loginWithFacebook();
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and the finish() below, login is removed from the back stack, so pressing
        // back from the main screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
