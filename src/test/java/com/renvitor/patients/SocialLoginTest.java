/*
 * Drives LoginActivity's Google and Facebook buttons under Robolectric and checks what signing in
 * leaves behind. signIn is the shared path. It clicks a button and captures the intent started for
 * a result. It feeds back an answer, waits until the login screen is finishing and checks that the
 * sinch client runs. It then either launches MainActivity or only checks that MainActivity was the
 * next activity started, and returns the stored user. Each success test signs in twice with a stop
 * and reset in between, so the second sign-in must find the same id. The failure test feeds
 * answers that carry no account and checks that an error dialog shows and that nobody is logged
 * in.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.renvitor.managers.UserManager;
import com.renvitor.model.User;
import com.renvitor.patients.ui.activity.LoginActivity;
import com.renvitor.patients.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Google and Facebook sign-in through the stand-ins: the sign-in screens are the host's part, the
 * token goes to /auth/register, which registers the account once and finds it afterwards.
 */
public class SocialLoginTest extends AppTest {

    /**
     * The Google answer carries this address as its account, and the stored user must end up with
     * exactly this email.
     */
    private static final String GOOGLE_EMAIL = "new.google@example.com";

    @Test
    public void googleLoginRegistersThenFindsTheSameUserAndOpensMain() {
        User first = signIn(true, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, GOOGLE_EMAIL), true);
        assertEquals(GOOGLE_EMAIL, first.getEmail());
        assertEquals("1000", first.getId());

        // Stopping the client and resetting the user makes the second sign-in start logged out, as
        // on a fresh launch.
        sinch.stopClient();
        UserManager.getInstance(app).resetUser(app);
        // openMain is false here, so MainActivity is only checked as the next started activity and
        // not launched a second time.
        User again = signIn(true, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, GOOGLE_EMAIL), false);
        // An equal id shows that the second token found the account made by the first instead of
        // registering a new one.
        assertEquals(first.getId(), again.getId());
    }

    @Test
    public void facebookLoginRegistersThenFindsTheSameUserAndOpensMain() {
        // Facebook's answer gets no data intent here; only the Google path is given an account
        // through it.
        User first = signIn(false, null, true);
        assertEquals("1000", first.getId());

        sinch.stopClient();
        UserManager.getInstance(app).resetUser(app);
        User again = signIn(false, null, false);
        assertEquals(first.getId(), again.getId());
    }

    @Test
    public void failedSignInsShowTheirErrors() {
        LoginActivity login = launch(LoginActivity.class);

        // Google answers without an account
        Intent google = clickAndGetRequest(login, R.id.login_btn_login_with_google, GoogleSignInApi.ACTION_SIGN_IN);
        // RESULT_OK with an empty intent means no EXTRA_ACCOUNT, which must still end in the
        // Google error dialog.
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent());
        idle();
        assertDialogMessage(R.string.error_login_google);

        // Facebook login cancelled
        Intent facebook = clickAndGetRequest(login, R.id.login_btn_login_with_facebook, LoginManager.ACTION_LOGIN);
        // A cancelled Facebook result with null data must map to the Facebook error message.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        idle();
        assertDialogMessage(R.string.error_login_facebook);

        // Both failures must leave no user logged in and keep the login screen open for another
        // try.
        assertFalse(UserManager.getInstance(app).isLogged());
        assertFalse(login.isFinishing());
    }

    /** Signs in through LoginActivity's Google or Facebook button; answers the stored user. */
    private User signIn(boolean google, Intent accountPickerResult, boolean openMain) {
        LoginActivity login = launch(LoginActivity.class);
        Intent request = google
                ? clickAndGetRequest(login, R.id.login_btn_login_with_google, GoogleSignInApi.ACTION_SIGN_IN)
                : clickAndGetRequest(login, R.id.login_btn_login_with_facebook, LoginManager.ACTION_LOGIN);
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, accountPickerResult);
        // Finishing the login screen is the sign of success; only after it is the client expected
        // to be started.
        waitFor(login::isFinishing);
        assertTrue(sinch.isStarted());
        if (openMain) {
            launchNext(login, MainActivity.class);
        } else {
            assertEquals(MainActivity.class.getName(),
                    shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
        return UserManager.getInstance(app).getUser();
    }

    /**
     * Clicks the button, takes the next intent started for a result and fails the test unless its
     * action matches, so each sign-in reaches the expected screen.
     */
    private static Intent clickAndGetRequest(Activity activity, int buttonId, String action) {
        activity.findViewById(buttonId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        return request;
    }

    private void assertDialogMessage(int messageId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read from the dialog's dialog_message view and compared with the resolved
        // string text.
        assertEquals(app.getString(messageId), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Dismissing the dialog leaves none showing before the next failure is triggered.
        dialog.dismiss();
    }
}
