/*
 * Tests MainActivity's screens for a logged-in patient. It covers the default appointments screen
 * and the screens chosen by ARG_SCREEN_TO_OPEN, each drawer entry with the filter button visible
 * only on the directory, and the profile and contact-email intents. It also checks that logout
 * clears the user and stops Sinch, and that the about and terms WebViews load the right local
 * assets. Drawer taps run the looper before the shown fragment is checked.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvitor.managers.UserManager;
import com.renvitor.model.User;
import com.renvitor.patients.ui.activity.LoginActivity;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.patients.ui.activity.ProfileActivity;
import com.renvitor.patients.ui.fragment.AppointmentsFragment;
import com.renvitor.patients.ui.fragment.DoctorsDirectoryFragment;
import com.renvitor.patients.ui.fragment.HistoryFragment;
import com.renvitor.patients.ui.fragment.MyDoctorsFragment;
import com.renvitor.ui.fragment.AboutFragment;
import com.renvitor.ui.fragment.TermsAndConditionsFragment;
import com.renvitor.utils.Constant;

import java.io.InputStream;

import org.junit.Test;

public class MainScreenTest extends AppTest {

    @Test
    public void opensOnAppointmentsOrOnTheNamedScreen() {
        loginAs(PATIENT_EMAIL);
        MainActivity main = launch(MainActivity.class);
        // With no screen extra, MainActivity opens on appointments, and the filter button is not
        // visible.
        assertShows(main, AppointmentsFragment.class, false);
        assertShows(open("contacts"), MyDoctorsFragment.class, false);
        // "directory" is the only screen here where the filter button is visible.
        assertShows(open("directory"), DoctorsDirectoryFragment.class, true);
    }

    @Test
    public void drawerEntriesShowTheirScreensAndFilterOnlyOnDirectory() {
        User user = loginAs(PATIENT_EMAIL);
        MainActivity main = launch(MainActivity.class);
        assertShows(tap(main, R.id.drawer_btn_main_2), MyDoctorsFragment.class, false);
        assertShows(tap(main, R.id.drawer_btn_directory), DoctorsDirectoryFragment.class, true);
        assertShows(tap(main, R.id.drawer_btn_about), AboutFragment.class, false);
        // Goes back to the directory, with its filter visible, so the history check also shows the
        // filter button being hidden again after leaving it.
        tap(main, R.id.drawer_btn_directory);
        assertShows(tap(main, R.id.drawer_btn_history), HistoryFragment.class, false);
        assertShows(tap(main, R.id.drawer_btn_terms_and_conditions), TermsAndConditionsFragment.class, false);
        assertShows(tap(main, R.id.drawer_btn_main), AppointmentsFragment.class, false);

        tap(main, R.id.drawer_profile_container);
        // The profile entry starts ProfileActivity with the logged-in user under ARG_USER.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(user.getId(), ((User) profile.getSerializableExtra(ProfileActivity.ARG_USER)).getId());

        tap(main, R.id.drawer_btn_contact);
        // The contact entry wraps a mailto SENDTO intent in a chooser; the address and subject
        // come from string resources.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(main.getString(R.string.contact_email), email.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.contact_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logoutClearsTheUserStopsSinchAndReturnsToLogin() {
        User user = loginAs(PATIENT_EMAIL);
        // Sinch is started by hand first, so the isStarted check after logout shows that logout
        // stops it.
        sinch.startClient(user.getId());
        MainActivity main = launch(MainActivity.class);
        tap(main, R.id.drawer_btn_logout);
        assertNull(UserManager.getInstance(app).getUser());
        assertFalse(sinch.isStarted());
        Intent next = shadowOf(main).peekNextStartedActivity();
        // CLEAR_TASK means LoginActivity replaces the whole task, so back cannot return to
        // MainActivity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        launchNext(main, LoginActivity.class);
    }

    @Test
    public void aboutAndPatientsTermsPagesLoad() throws Exception {
        loginAs(PATIENT_EMAIL);
        MainActivity main = launch(MainActivity.class);
        assertPage(tap(main, R.id.drawer_btn_about), R.string.option_about_as, "about.html");
        // The terms entry loads the patients' terms asset under the terms title.
        assertPage(tap(main, R.id.drawer_btn_terms_and_conditions), R.string.option_terms_and_conditions,
                "patients_terms.html");
    }

    private MainActivity open(String screen) {
        // Opens MainActivity on the screen named by ARG_SCREEN_TO_OPEN, such as "contacts" or
        // "directory".
        return launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra(Constant.ARG_SCREEN_TO_OPEN, screen));
    }

    private static MainActivity tap(MainActivity main, int drawerEntry) {
        main.findViewById(drawerEntry).performClick();
        // Runs the queued fragment transaction, so the new screen is in the content frame before
        // it is checked.
        idle();
        return main;
    }

    /**
     * Checks the exact fragment class in the content frame and whether the toolbar filter button
     * is VISIBLE; any other visibility counts as hidden.
     */
    private static void assertShows(MainActivity main, Class<? extends Fragment> screen, boolean filter) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(screen, shown.getClass());
        assertEquals("filter button on " + screen.getSimpleName(), filter,
                main.findViewById(R.id.toolbar_btn_filter).getVisibility() == View.VISIBLE);
    }

    private void assertPage(MainActivity main, int title, String asset) throws Exception {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Both the about and terms fragments are expected to use the view with this id for their
        // WebView.
        WebView page = shown.getView().findViewById(R.id.terms_and_conditions_webview);
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open(asset)) {
            // read() returns -1 only at end of stream, so reading one byte proves the asset exists
            // and is not empty.
            assertTrue(asset + " is empty", in.read() >= 0);
        }
        // The toolbar title must match the entry's string resource.
        assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
