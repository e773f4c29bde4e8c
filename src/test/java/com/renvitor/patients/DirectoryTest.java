/*
 * Robolectric tests of the doctors directory on MainActivity, with the patient logged in before
 * each test. They cover text search, including out-of-order answers, the filters screen (apply,
 * clear, close) and paging by fifteen. The second half holds the static helpers other doctor tests
 * use. refreshed() registers a DataSetObserver around an action and waits until the list's adapter
 * reports a change, and most list assertions rest on it. contact() creates a patient-to-doctor
 * request through the API client and, unless the answer is PENDING, answers it with the doctor's
 * own token.
 */
package com.renvitor.patients;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitor.managers.SpecialitiesManager;
import com.renvitor.model.Contact;
import com.renvitor.model.ContactStatus;
import com.renvitor.model.RequestAddDoctor;
import com.renvitor.model.RequestLogin;
import com.renvitor.model.RequestRegister;
import com.renvitor.model.RequestUpdateContactStatus;
import com.renvitor.model.User;
import com.renvitor.model.UserType;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.ui.activity.DoctorProfileActivity;
import com.renvitor.patients.ui.activity.FilterActivity;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.utils.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The doctors directory; also holds the list helpers the doctors' tests share. */
public class DirectoryTest extends AppTest {

    private User patient;

    @Before
    public void logIn() {
        patient = loginAs(PATIENT_EMAIL);
    }

    @Test
    public void searchTextAndOpenDoctorWithAddUnlessAcceptedContact() {
        contact(patient, DOCTOR_EMAIL, ContactStatus.ACCEPTED);
        contact(patient, BUSY_DOCTOR_EMAIL, ContactStatus.PENDING);
        MainActivity main = launch(MainActivity.class, screen(app, "directory"));
        ListView list = main.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);
        // The four seeded doctors in the directory's order. Later row indexes rely on it: row 2 is
        // Laura Martin and row 3 Carlos Ruiz.
        assertEquals(asList("Javier Gomez", "Ana Lopez", "Laura Martin", "Carlos Ruiz"), rows(list));

        SearchView search = main.findViewById(R.id.main_search_input);
        refreshed(list, () -> search.setQuery("cardio", false));
        assertEquals(asList("Javier Gomez", "Laura Martin"), rows(list));
        refreshed(list, () -> search.setQuery("", false));
        assertEquals(4, rows(list).size());
        // typed fast: each key starts a search before the last one has answered
        refreshed(list, () -> {
            search.setQuery("c", false);
            search.setQuery("cardio", false);
        });
        long answered = System.currentTimeMillis() + 500;
        // Waiting half a second lets the answer to "c" arrive as well. The list must still show
        // the "cardio" result, so a late answer to an older query must not replace a newer one.
        waitFor(() -> System.currentTimeMillis() > answered); // the first search's answer is in too
        assertEquals(asList("Javier Gomez", "Laura Martin"), rows(list));
        refreshed(list, () -> search.setQuery("", false));

        // Laura is an accepted contact; Carlos's request is only pending
        assertFalse(clickRow(main, list, 2).getBooleanExtra("addDoctor", true));
        Intent carlos = clickRow(main, list, 3);
        assertEquals(DoctorProfileActivity.class.getName(), carlos.getComponent().getClassName());
        assertEquals("102", ((User) carlos.getSerializableExtra("doctor")).getId());
        assertTrue(carlos.getBooleanExtra("addDoctor", false));
    }

    @Test
    public void filtersApplyClearAndCloseRestores() {
        // Building the controller by hand lets the test pause and resume the directory around each
        // visit to the filters.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, screen(app, "directory")).setup();
        try {
            ListView list = main.get().findViewById(R.id.main_list);
            waitFor(() -> list.getAdapter() != null);

            FilterActivity filter = openFilters(main);
            pick(filter, R.id.filter_speciality, 1);
            // The first pick loads the specialities, and four must be available.
            assertEquals(4, SpecialitiesManager.getInstance().getSpecialities().size());
            pick(filter, R.id.filter_subspeciality, 1);
            pick(filter, R.id.filter_city, 2);
            filter.findViewById(R.id.filter_status_available).performClick();
            assertEquals(asList("Cardiology", "Pediatric cardiology", "Madrid"), labels(filter));
            back(main, filter, R.id.filter_btn_apply);
            assertEquals(asList("Laura Martin"), rows(list));

            // another speciality drops the old one's subspeciality
            filter = openFilters(main);
            pick(filter, R.id.filter_speciality, 3);
            assertEquals(asList("Pediatrics", "All", "Madrid"), labels(filter));
            back(main, filter, R.id.filter_btn_apply);
            assertEquals(asList("Ana Lopez"), rows(list));

            // the speciality alone, any status, any city
            filter = openFilters(main);
            pick(filter, R.id.filter_speciality, 1);
            pick(filter, R.id.filter_subspeciality, 0);
            filter.findViewById(R.id.filter_status_all).performClick();
            pick(filter, R.id.filter_city, 0);
            back(main, filter, R.id.filter_btn_apply);
            assertEquals(asList("Javier Gomez", "Laura Martin"), rows(list));

            filter = openFilters(main);
            filter.findViewById(R.id.filter_btn_clear).performClick();
            assertEquals(asList("All", "All", "All"), labels(filter));
            // Close leaves without applying the cleared fields: the list keeps the last applied
            // filter, and reopening still shows Cardiology.
            back(main, filter, R.id.filter_btn_close);
            assertEquals(asList("Javier Gomez", "Laura Martin"), rows(list));

            filter = openFilters(main);
            assertEquals(asList("Cardiology", "All", "All"), labels(filter));
            filter.findViewById(R.id.filter_btn_clear).performClick();
            filter.findViewById(R.id.filter_status_not_available).performClick();
            back(main, filter, R.id.filter_btn_apply);
            assertEquals(asList("Carlos Ruiz"), rows(list));
        } finally {
            // Pausing may throw; stop and destroy still run, so the activity does not outlive the
            // test.
            try {
                main.pause();
            } catch (RuntimeException alreadyPaused) {
                // a failed step left it paused
            }
            main.stop().destroy();
        }
    }

    @Test
    public void pagesOfFifteenWithLoadMoreRowWhileMoreRemain() {
        // Fourteen extra doctors, Zz00 to Zz13, make eighteen with the four seeded ones. The first
        // page then holds rows 0 to 14, ending at Zz10, followed by the load-more row at index 15.
        for (int i = 0; i < 14; i++) {
            RequestRegister doctor = new RequestRegister("Doc", String.format("Zz%02d", i), "doc" + i + "@example.com",
                    DOCTOR_PASSWORD, null, UserType.DOCTOR);
            AppTest.<User>call(cb -> ApiClient.getServiceClient(app).registerUser(doctor, cb));
        }
        MainActivity main = launch(MainActivity.class, screen(app, "directory"));
        ListView list = main.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);
        List<String> first = rows(list);
        assertEquals(16, first.size());
        assertEquals("Javier Gomez", first.get(0));
        assertEquals("Doc Zz10", first.get(14));
        assertEquals(main.getString(R.string.load_more), first.get(15));

        refreshed(list, () -> {
            // Selecting the load-more row and running 100 ms of frames lays it out, which must
            // fetch the next page.
            list.setSelection(15); // scrolled to the end: the next frame lays it out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        });
        List<String> all = rows(list);
        // The last four doctors follow Zz10's place and no load-more row remains, since nothing is
        // left to fetch.
        assertEquals(asList("Doc Zz10", "Doc Zz11", "Doc Zz12", "Doc Zz13"), all.subList(14, all.size()));
    }

    //==============================================================================================

    private FilterActivity openFilters(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.toolbar_btn_filter).performClick();
        // The directory is paused here by hand, and back() resumes it, which makes the directory
        // reload.
        main.pause();
        return launchNext(main.get(), FilterActivity.class);
    }

    /** Leaves the filters by one of their buttons; the directory resumes and reloads. */
    private void back(ActivityController<MainActivity> main, FilterActivity filter, int button) {
        idle(); // ButterKnife takes one click per frame
        filter.findViewById(button).performClick();
        assertTrue(filter.isFinishing());
        // Resuming the directory must reload its list; the test waits for that change.
        refreshed(main.get().findViewById(R.id.main_list), main::resume);
    }

    private static void pick(FilterActivity filter, int field, int item) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        filter.findViewById(field).performClick();
        // the list, not the progress dialog shown while it loads
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private static List<String> labels(FilterActivity filter) {
        List<String> labels = new ArrayList<>();
        for (int id : new int[] {R.id.filter_speciality, R.id.filter_subspeciality, R.id.filter_city}) {
            labels.add(((TextView) filter.findViewById(id)).getText().toString());
        }
        return labels;
    }

    //==============================================================================================
    // Shared with the other doctors' tests

    static Intent screen(android.content.Context context, String name) {
        return new Intent(context, MainActivity.class).putExtra(Constant.ARG_SCREEN_TO_OPEN, name);
    }

    /** What each row of a list shows first (a doctor's name, a header's title). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty list rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Searches depth first and returns the first TextView's text, or null when the view holds
     * none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Runs the action and waits until the list's adapter has been refilled. */
    static void refreshed(ListView list, Runnable action) {
        boolean[] changed = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        // The observer is registered before the action runs, so a change made synchronously by the
        // action is also seen.
        list.getAdapter().registerDataSetObserver(observer);
        action.run();
        waitFor(() -> changed[0]);
        list.getAdapter().unregisterDataSetObserver(observer);
    }

    /** Taps a row and waits for the activity it starts. */
    static Intent clickRow(Activity activity, ListView list, int position) {
        // The position is passed as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent[] next = {null};
        // The started intent is consumed, so a later clickRow waits for its own activity.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The patient asks the doctor (POST /contacts); the doctor answers with its own token. */
    static Contact contact(User patient, String doctorEmail, ContactStatus answer) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Logging in as the doctor gives both its id for the request and its token for the answer.
        User doctor = call(cb -> ApiClient.getServiceClient(app).loginUser(new RequestLogin(doctorEmail, DOCTOR_PASSWORD), cb));
        Contact contact = call(cb -> ApiClient.getServiceClient(app).addDoctor(patient.getAccessToken(),
                new RequestAddDoctor(doctor.getId()), cb));
        // PENDING leaves the request unanswered; any other status is set by the doctor.
        if (answer != ContactStatus.PENDING) {
            AppTest.<Contact>call(cb -> ApiClient.updateContactStatus(app, doctor.getAccessToken(), contact.getId(),
                    new RequestUpdateContactStatus(answer), cb));
        }
        return contact;
    }
}
