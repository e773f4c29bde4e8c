/*
 * Robolectric tests of the patient's doctors list in MainActivity's contacts screen, run against
 * the test backend that AppTest provides. Each test logs a patient in and seeds contacts through
 * DirectoryTest helpers, then launches MainActivity and waits for the list adapter, because the
 * contacts load asynchronously. The first test covers row order, search filtering and what a row
 * click starts. The second drives the add-by-code dialog. The started helper clicks a button and
 * polls until an activity start is recorded.
 */
package com.renvitor.patients;

import static com.renvitor.patients.DirectoryTest.clickRow;
import static com.renvitor.patients.DirectoryTest.contact;
import static com.renvitor.patients.DirectoryTest.rows;
import static com.renvitor.patients.DirectoryTest.screen;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvitor.model.ContactStatus;
import com.renvitor.model.User;
import com.renvitor.patients.ui.activity.DoctorProfileActivity;
import com.renvitor.patients.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My doctors. */
public class MyDoctorsTest extends AppTest {

    /**
     * Expected layout: accepted contacts, then a header row holding the pending_invitations
     * string, then pending contacts; the rejected contact gets no row.
     */
    @Test
    public void acceptedDoctorsThenPendingUnderHeaderAndSearchFiltersBoth() {
        User patient = loginAs(PATIENT_EMAIL);
        contact(patient, DOCTOR_EMAIL, ContactStatus.ACCEPTED);
        contact(patient, "ana.lopez@example.com", ContactStatus.PENDING);
        contact(patient, BUSY_DOCTOR_EMAIL, ContactStatus.REJECTED);
        contact(patient, "javier.gomez@example.com", ContactStatus.ACCEPTED);
        MainActivity main = launch(MainActivity.class, screen(app, "contacts"));
        ListView list = main.findViewById(R.id.main_list);
        // The adapter is set only once the contacts arrive, so rows() is read only after this.
        waitFor(() -> list.getAdapter() != null);
        String header = main.getString(R.string.pending_invitations);
        // The header is a real row, so four rows come from three shown contacts.
        assertEquals(asList("Laura Martin", "Javier Gomez", header, "Ana Lopez"), rows(list));
        assertRefreshStopped(main);

        SearchView search = main.findViewById(R.id.main_search_input);
        search.setQuery("cardio", false); // Javier's subspeciality is interventional cardiology
        // With no pending match, the header row disappears along with the pending rows.
        assertEquals(asList("Laura Martin", "Javier Gomez"), rows(list));
        search.setQuery("ana", false);
        // The header stays when a pending contact matches, so a filtered pending row is never
        // shown without it.
        assertEquals(asList(header, "Ana Lopez"), rows(list));
        search.setQuery("", false);
        // An empty query restores every row, including the header.
        assertEquals(4, rows(list).size());

        // Row 0 is Laura Martin, user 101; addDoctor is false because she is already an accepted
        // contact.
        Intent laura = clickRow(main, list, 0);
        assertEquals("101", ((User) laura.getSerializableExtra("doctor")).getId());
        assertFalse(laura.getBooleanExtra("addDoctor", false));
        // Index 3 is Ana Lopez's pending row; idle() runs the click handler before the check
        // below.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        idle();
        assertNull("a pending request opens nothing", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addByCodeRefusesEmptyAndUnknownCodesAndOpensTheDoctor() {
        User patient = loginAs(PATIENT_EMAIL);
        contact(patient, DOCTOR_EMAIL, ContactStatus.ACCEPTED);
        MainActivity main = launch(MainActivity.class, screen(app, "contacts"));
        ListView list = main.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);

        main.findViewById(R.id.main_btn_add_doctor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.add_doctor_input);
        View add = dialog.findViewById(R.id.add_doctor_btn_add);
        // An empty code fails local validation with validation_code and starts no lookup.
        add.performClick();
        assertEquals(main.getString(R.string.validation_code), String.valueOf(code.getError()));

        for (String unknown : new String[] {"999", "201"}) { // no such user; a patient, not a doctor
            code.setText(unknown);
            // The error is cleared first, so the waitFor below only passes once this attempt's
            // lookup has set a fresh error.
            code.setError(null);
            add.performClick();
            waitFor(() -> code.getError() != null);
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        code.setText("101"); // already my doctor: no request to send
        // Code 101 is Laura, already a contact, so her profile opens without the addDoctor flag.
        Intent laura = started(main, add);
        assertEquals("101", ((User) laura.getSerializableExtra("doctor")).getId());
        assertFalse(laura.getBooleanExtra("addDoctor", false));

        // Code 103 is Ana Lopez, who is not a contact in this test, so her profile opens with
        // addDoctor true and the dialog is dismissed.
        code.setText("103");
        Intent ana = started(main, add);
        assertEquals(DoctorProfileActivity.class.getName(), ana.getComponent().getClassName());
        assertEquals("Ana Lopez", ana.getSerializableExtra("doctor").toString());
        assertTrue(ana.getBooleanExtra("addDoctor", false));
        assertFalse(dialog.isShowing());
    }

    /**
     * A one-element array carries the result out of the lambda. getNextStartedActivity removes the
     * intent it returns, so later checks only see newer starts.
     */
    private static Intent started(MainActivity main, View button) {
        button.performClick();
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }
}
