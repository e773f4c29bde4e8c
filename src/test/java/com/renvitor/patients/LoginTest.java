/*
 * Tests the patient login screen and ApiClient's token renewal. A successful email login stores
 * the user, starts Sinch and moves on to MainActivity. Invalid input stops at field validation,
 * and refused logins show a confirm dialog with a specific message. requestApiToken logs in again
 * with the password kept on the stored user, and a Sinch probe client confirms that the logged-in
 * user can receive messages.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitor.managers.UserManager;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.ui.activity.LoginActivity;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.ui.dialog.CMDConfirmDialog;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    @Test
    public void emailLoginStoresUserStartsSinchAndOpensMain() {
        LoginActivity login = launch(LoginActivity.class);
        // Valid patient credentials; the login finishing is the signal that the request has
        // completed.
        type(login, PATIENT_EMAIL, PASSWORD);
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(PATIENT_EMAIL, UserManager.getInstance(app).getUser().getEmail());
        assertTrue(sinch.isStarted());
        // User 201 is the patient's id; the probe message is delivered only if the login
        // registered a Sinch client under it.
        assertTrue("no Sinch client for user 201", reachable("201"));
        launchNext(login, MainActivity.class);
    }

    @Test
    public void invalidFieldsStopAtValidationAndSendNothing() {
        LoginActivity login = launch(LoginActivity.class);
        // An email missing its domain fails validation, and the error text is set on the email
        // field.
        type(login, "patient@", PASSWORD);
        login.findViewById(R.id.login_btn_login).performClick();
        idle();
        assertEquals(login.getString(R.string.validation_email_field_required),
                String.valueOf(((EditText) login.findViewById(R.id.login_input_email)).getError()));

        // With a valid email, a five-character password is rejected by the password check instead.
        type(login, PATIENT_EMAIL, "abc12");
        login.findViewById(R.id.login_btn_login).performClick();
        idle();
        assertEquals(login.getString(R.string.validation_password_field_required),
                String.valueOf(((EditText) login.findViewById(R.id.login_input_password)).getError()));
        // A request would have shown a progress dialog, so no dialog at all means validation
        // stopped both attempts before sending.
        assertNull("a request was started (progress dialog shown)", ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordAndDoctorAccountAreRefusedWithTheirMessage() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, PATIENT_EMAIL, "wrong-password");
        login.findViewById(R.id.login_btn_login).performClick();
        // The server rejects the password and the wrong-credentials message is shown in the
        // confirm dialog.
        assertEquals(login.getString(R.string.response_error_login_wrong_credentials), waitForErrorDialog());

        // Clears the recorded dialogs so the next wait cannot match the first error dialog.
        ShadowDialog.reset();
        // Valid doctor credentials are still refused in the patient app, with the default login
        // error.
        type(login, DOCTOR_EMAIL, DOCTOR_PASSWORD);
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals(login.getString(R.string.response_error_login_default), waitForErrorDialog());

        // Neither refused attempt stored a user or started Sinch.
        assertNull(UserManager.getInstance(app).getUser());
        assertFalse(sinch.isStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void requestApiTokenLogsInAgainWithTheKeptPassword() {
        // With no stored user there is no password to log in with, so the callback reports false.
        assertFalse("no stored user", requestApiToken());

        User before = loginAs(PATIENT_EMAIL);
        // Drops the token so the renewal must get a new one by logging in again.
        ApiClient.resetUserToken(app);
        assertTrue(requestApiToken());
        User stored = UserManager.getInstance(app).getUser();
        assertEquals(before.getId(), stored.getId());
        assertEquals(PASSWORD, stored.getPassword());
        assertEquals(stored.getAccessToken(), ApiClient.getUserToken(app));
        // The renewed token is accepted by the server and resolves to the same patient, id 201.
        User self = call(cb -> ApiClient.getServiceClient(app).authUser(ApiClient.getUserToken(app), cb));
        assertEquals("201", self.getId());

        // The wrong password is stored on the user, so the next renewal login fails and reports
        // false.
        stored.setPassword("not-the-password");
        UserManager.getInstance(app).setUser(stored);
        assertFalse("login with a wrong kept password", requestApiToken());
    }

    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_input_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
    }

    private static String waitForErrorDialog() {
        // Polls until the latest dialog is a CMDConfirmDialog, then returns its message text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CMDConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    private boolean requestApiToken() {
        // Stays null until requestApiToken's callback runs; the null check is how the wait knows
        // the callback has run.
        AtomicReference<Boolean> done = new AtomicReference<>();
        ApiClient.requestApiToken(app, done::set);
        waitFor(() -> done.get() != null);
        // Unboxes the stored Boolean, which is non-null once the wait has passed.
        return done.get();
    }

    /** Whether a message from another started client reaches a client registered as userId. */
    private static boolean reachable(String userId) {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // A separate Sinch client under its own "probe" id, started so it can send.
        SinchClient probe = Sinch.getSinchClientBuilder().userId("probe").build();
        probe.start();
        // A dynamic proxy implements the listener with one handler: only the sent and failed
        // callbacks record a result, and every other callback returns null, which is valid because
        // the listener's methods return void.
        probe.getMessageClient().addMessageClientListener((MessageClientListener) Proxy.newProxyInstance(
                MessageClientListener.class.getClassLoader(), new Class<?>[] {MessageClientListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onMessageSent")) sent.set(true);
                    if (method.getName().equals("onMessageFailed")) sent.set(false);
                    return null;
                }));
        probe.getMessageClient().send(new WritableMessage(userId, "ping"));
        // Waits for either callback, then stops the probe so it does not outlive the check.
        waitFor(() -> sent.get() != null);
        probe.terminate();
        return sent.get();
    }
}
