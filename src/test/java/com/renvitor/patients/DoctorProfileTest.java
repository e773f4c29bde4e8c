/*
 * Robolectric tests for the doctor profile and recommended-doctor screens, run while logged in as
 * the patient. Each test fetches a doctor through the API, launches the screen with "doctor" and
 * "addDoctor" extras, and clicks through it. It then checks toasts, dialogs, the intents the
 * screen starts, and the rows that an open MainActivity list shows afterwards. Contact state
 * between the patient and a doctor is set beforehand with DirectoryTest.contact.
 */
package com.renvitor.patients;

import static com.renvitor.patients.DirectoryTest.contact;
import static com.renvitor.patients.DirectoryTest.rows;
import static com.renvitor.patients.DirectoryTest.screen;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitor.model.ContactStatus;
import com.renvitor.model.User;
import com.renvitor.model.UserType;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.ui.activity.DoctorProfileActivity;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.patients.ui.activity.RecommendedDoctorActivity;
import com.renvitor.patients.ui.dialog.DoctorIsBusyDialog;
import com.renvitor.patients.ui.fragment.DoctorsDirectoryFragment;
import com.renvitor.ui.dialog.OfficesDialog;
import com.renvitor.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doctor's profile and the recommended doctor. */
public class DoctorProfileTest extends AppTest {

    /**
     * Logged-in patient, set before each test; contact() uses it, and doctorUser() sends its
     * access token.
     */
    private User patient;

    @Before
    public void logIn() {
        // Runs before every test, so the profile and recommended screens and the API calls below
        // all act as this patient.
        patient = loginAs(PATIENT_EMAIL);
    }

    @Test
    public void showsDoctorAndSendsContactRequestThatShowsPendingInMyDoctors() {
        // My doctors stays resumed under the profile, so only UpdateContactsEvents can refresh it
        MainActivity main = launch(MainActivity.class, screen(app, "contacts"));
        // The list must be empty before the profile opens; the later exact row comparison then
        // proves the new row came from this test's request.
        ListView list = main.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(rows(list).isEmpty());

        // addDoctor=true puts the profile in add mode: the add button is used and the appointment
        // button is expected to be hidden.
        DoctorProfileActivity profile = profile(doctorUser("101"), true);
        assertEquals("Laura Martin", text(profile.findViewById(R.id.doctor_profile_name)));
        ImageView status = profile.findViewById(R.id.doctor_profile_status);
        // Compares the resource id the drawable was created from, so the check is on which status
        // icon is set, not on its pixels.
        assertEquals(R.drawable.ic_status_online, shadowOf(status.getDrawable()).getCreatedFromResId());
        ViewGroup specialities = profile.findViewById(R.id.doctor_profile_specialities);
        // Exactly two rows: the first is read through its specialty view and the second through
        // its subspecialty view.
        assertEquals(2, specialities.getChildCount());
        assertEquals("Cardiology", text(specialities.getChildAt(0).findViewById(R.id.specialty)));
        assertEquals("Pediatric cardiology", text(specialities.getChildAt(1).findViewById(R.id.subspecialty)));
        assertEquals(View.GONE, profile.findViewById(R.id.doctor_profile_btn_appointment).getVisibility());

        profile.findViewById(R.id.doctor_profile_btn_add).performClick();
        // The toast is read only once the profile is finishing, so it is the one shown for the
        // sent request.
        waitFor(profile::isFinishing);
        assertEquals(profile.getString(R.string.contact_request_sent_ok), ShadowToast.getTextOfLatestToast());
        // Polls until the rows are exactly the pending-invitations header followed by the doctor's
        // name; a missing header or an extra row keeps the wait going.
        waitFor(() -> rows(list).equals(asList(main.getString(R.string.pending_invitations), "Laura Martin")));
    }

    @Test
    public void asksForAppointmentThatShowsPendingInAppointments() {
        // An accepted contact is set up so the profile is opened for an existing contact, not in
        // add mode.
        contact(patient, DOCTOR_EMAIL, ContactStatus.ACCEPTED);
        MainActivity main = launch(MainActivity.class); // appointments, resumed under the profile
        ListView list = main.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(rows(list).isEmpty());

        // addDoctor=false hides the add button, which the next assertion checks.
        DoctorProfileActivity profile = profile(doctorUser("101"), false);
        assertEquals(View.GONE, profile.findViewById(R.id.doctor_profile_btn_add).getVisibility());
        profile.findViewById(R.id.doctor_profile_btn_appointment).performClick();
        waitFor(profile::isFinishing);
        assertEquals(profile.getString(R.string.appointment_request_sent_ok), ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(list).equals(asList(main.getString(R.string.appointments_pending_appointments), "Laura Martin")));
    }

    @Test
    public void busyDoctorLeadsToDirectoryAndOfficesAreListed() {
        // Doctor 102, opened without add mode; here the appointment click leads to
        // DoctorIsBusyDialog.
        DoctorProfileActivity profile = profile(doctorUser("102"), false);
        profile.findViewById(R.id.doctor_profile_btn_offices).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OfficesDialog);
        ListView offices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_offices_list);
        // Exactly one office row, the name and address joined with ", ".
        assertEquals(asList("Skin Clinic, Gran Via 5"), rows(offices));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_close).performClick();

        // Runs pending main-looper work so the offices dialog's close has taken effect before the
        // appointment button is clicked.
        idle();
        profile.findViewById(R.id.doctor_profile_btn_appointment).performClick();
        // Read right after the click with no waitFor, so the busy dialog must already be showing
        // when performClick returns.
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy instanceof DoctorIsBusyDialog);
        busy.findViewById(R.id.dialog_accept).performClick();
        assertFalse(busy.isShowing());
        // The accept leads to MainActivity, which must then show the doctors directory in its
        // content frame.
        MainActivity main = launchNext(profile, MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DoctorsDirectoryFragment);
    }

    @Test
    public void recommendedDoctorOpensProfileAddingUnlessContactAndAcceptOpensDirectory() {
        // A pending request to doctor 101 and a rejected one to the busy doctor give the two cases
        // checked below.
        contact(patient, DOCTOR_EMAIL, ContactStatus.PENDING);
        contact(patient, BUSY_DOCTOR_EMAIL, ContactStatus.REJECTED);
        RecommendedDoctorActivity laura = recommended(doctorUser("101"));
        assertEquals("Laura Martin", text(laura.findViewById(R.id.dialog_doctor_name)));
        // All specialities on one line, joined with ", ".
        assertEquals("Cardiology, Pediatric cardiology", text(laura.findViewById(R.id.dialog_doctor_specialty)));
        Intent profile = tapDoctor(laura);
        assertEquals(DoctorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("101", ((User) profile.getSerializableExtra("doctor")).getId());
        // The default passed here is true, so the assertion also fails if the extra is missing,
        // not only if it is true.
        assertFalse("a pending request is a contact", profile.getBooleanExtra("addDoctor", true));
        // The rejected contact opens the profile in add mode; the default false makes a missing
        // extra fail here too.
        assertTrue("a rejected one is not", tapDoctor(recommended(doctorUser("102"))).getBooleanExtra("addDoctor", false));

        // Lets queued main-looper work run before the accept click on the first recommended
        // screen.
        idle();
        laura.findViewById(R.id.dialog_accept).performClick();
        assertTrue(laura.isFinishing());
        // Accept starts MainActivity with ARG_SCREEN_TO_OPEN set to "directory", which
        // MainScreenTest shows opens DoctorsDirectoryFragment.
        Intent directory = shadowOf(laura).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), directory.getComponent().getClassName());
        assertEquals("directory", directory.getStringExtra(Constant.ARG_SCREEN_TO_OPEN));
    }

    @Test
    public void recommendedDoctorWithoutDoctorShowsErrorAndCloses() {
        // Launched with no "doctor" extra: the screen shows the generic error toast and finishes
        // at once.
        RecommendedDoctorActivity activity = launch(RecommendedDoctorActivity.class);
        assertEquals(activity.getString(R.string.response_error_generic_default), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    //==============================================================================================

    private User doctorUser(String id) {
        // Blocks through call() until getDoctor's callback returns the doctor; the request sends
        // the patient's token and the doctor user type.
        return call(cb -> ApiClient.getServiceClient(app).getDoctor(id, patient.getAccessToken(), UserType.DOCTOR.getType(), cb));
    }

    /**
     * Starts the profile with the doctor as a serializable extra and the addDoctor flag that picks
     * add or appointment mode.
     */
    private DoctorProfileActivity profile(User doctor, boolean addDoctor) {
        return launch(DoctorProfileActivity.class, new Intent(app, DoctorProfileActivity.class)
                .putExtra("doctor", doctor).putExtra("addDoctor", addDoctor));
    }

    private RecommendedDoctorActivity recommended(User doctor) {
        return launch(RecommendedDoctorActivity.class, new Intent(app, RecommendedDoctorActivity.class).putExtra("doctor", doctor));
    }

    /**
     * Clicks the doctor row and polls until an activity start is recorded. The one-element array
     * lets the lambda store the intent, because getNextStartedActivity removes it from the queue
     * and a second call would return null.
     */
    private static Intent tapDoctor(Activity recommended) {
        recommended.findViewById(R.id.dialog_doctor_container).performClick();
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(recommended).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(View view) {
        // Fails with ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
