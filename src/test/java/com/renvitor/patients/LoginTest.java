package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renvitor.managers.UserManager;
import com.renvitor.patients.ui.activity.LoginActivity;
import com.renvitor.patients.ui.activity.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void emailLoginStoresUserStartsSinchAndOpensMain() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_input_email)).setText(PATIENT_EMAIL);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(PATIENT_EMAIL, UserManager.getInstance(app).getUser().getEmail());
        assertTrue(sinch.isStarted());
        launchNext(login, MainActivity.class);
    }
}
