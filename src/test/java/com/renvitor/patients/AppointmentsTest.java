/*
 * Drives the patient app's appointment screens against the stub backend. Each test first builds
 * backend state through the same API client the app uses (asking, changing status, paying,
 * messaging as patient or doctor), then launches a screen and checks what its list or dialog shows
 * and which activity it starts next. Lists fill after network answers, so row checks poll through
 * waitFor and read rows by building fresh views from the adapter. Dialog tests for the doctor's
 * side swap the stored user and host the dialog in a bare Activity.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.CMDMessage;
import com.renvitor.model.Price;
import com.renvitor.model.RequestAddDoctor;
import com.renvitor.model.RequestUpdateAppointmentStatus;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.ui.activity.ChatHistoryActivity;
import com.renvitor.ui.dialog.AppointmentAcceptedDialog;
import com.renvitor.ui.dialog.AppointmentPaidDialog;
import com.renvitor.ui.dialog.AppointmentPendingDialog;
import com.renvitor.ui.dialog.CMDConfirmDialog;
import com.renvitor.utils.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Appointments, the history and the shared appointment dialogs. */
public class AppointmentsTest extends AppTest {

    /**
     * Ana Lopez's login; appointments asked with doctor id "103" list under her name.
     */
    private static final String ANA_EMAIL = "ana.lopez@example.com";

    @Test
    public void listsPaidAcceptedAndPendingNewestFirstRefreshesOnEventAndOpensChat() {
        User patient = loginAs(PATIENT_EMAIL);
        User laura = doctor(DOCTOR_EMAIL);
        User ana = doctor(ANA_EMAIL);
        // Doctor ids as strings: 101 lists as Laura Martin, 103 as Ana Lopez, 104 as Javier Gomez.
        // The order of the status changes below sets the order within each section.
        Appointment waitingOld = ask(patient, "101");
        Appointment waitingNew = ask(patient, "103");
        Appointment paid = ask(patient, "104");
        Appointment pending = ask(patient, "101");
        // A fifth appointment, rejected: it must appear in no section, which the count of seven
        // rows checks.
        setStatus(ana, ask(patient, "103"), AppointmentStatus.REJECTED);
        setStatus(ana, waitingNew, AppointmentStatus.ACCEPTED);
        setStatus(laura, waitingOld, AppointmentStatus.ACCEPTED); // updated last: listed first
        // Accepted and then paid, so it lands under Active rather than Waiting for payment.
        setStatus(doctor("javier.gomez@example.com"), paid, AppointmentStatus.ACCEPTED);
        pay(patient, paid);

        MainActivity main = launch(MainActivity.class);
        ListView list = main.findViewById(R.id.main_list);
        // Seven rows: three section headers plus four appointments.
        waitFor(() -> rows(list).size() == 7);
        assertEquals(Arrays.asList("Active appointments", "Javier Gomez", "Waiting for payment",
                "Laura Martin", "Ana Lopez", "Pending appointments", "Laura Martin"), rows(list));
        // Row 1 is Javier's paid appointment.
        assertRecycledRowDropsTheOldPicture(list, 1);

        // The doctor accepts the pending one; UpdateAppointmentsEvent reloads the list.
        setStatus(laura, pending, AppointmentStatus.ACCEPTED);
        // The pending section vanishes with its last appointment, and the newly accepted one leads
        // Waiting for payment as the most recently updated.
        waitFor(() -> rows(list).size() == 6);
        assertEquals(Arrays.asList("Active appointments", "Javier Gomez", "Waiting for payment",
                "Laura Martin", "Laura Martin", "Ana Lopez"), rows(list));

        // Tapping a paid appointment goes straight to the chat, with no dialog.
        row(list, 1).performClick();
        assertOpensChat(main, paid);
    }

    @Test
    public void payShowsUnsuccessfulPaymentThenPaysAndOpensChatOnceBillingAccepts() {
        User patient = loginAs(PATIENT_EMAIL);
        Appointment appointment = ask(patient, "101");
        setStatus(doctor(DOCTOR_EMAIL), appointment, AppointmentStatus.ACCEPTED);
        MainActivity main = launch(MainActivity.class);
        // Row 1 is the only waiting appointment, under its header; its dialog shows the price the
        // backend gives doctor 101.
        AppointmentAcceptedDialog dialog = openWaiting(main, 1);
        assertEquals("Laura Martin accepted your appointment. Pay it to start the consultation.",
                text(dialog, R.id.dialog_appointment_accepted_message));
        assertEquals("Price: $50", text(dialog, R.id.dialog_appointment_accepted_price));

        dialog.findViewById(R.id.dialog_appointment_accepted_btn_confirm).performClick();
        // Payments are still refused since startHost, so the app shows its failure dialog instead
        // of paying.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CMDConfirmDialog);
        assertEquals(app.getString(R.string.error_paid_unsuccessful), text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        // After a failed payment the accepted dialog stays open, the status is unchanged and no
        // chat starts, so the same button can be tapped again.
        assertTrue(dialog.isShowing());
        assertEquals(AppointmentStatus.ACCEPTED, fetch(patient, appointment).getStatus());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With payments accepted, the same button now pays; the dialog closing marks success.
        backend.setPaymentsAccepted(true);
        dialog.findViewById(R.id.dialog_appointment_accepted_btn_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(AppointmentStatus.PAID, fetch(patient, appointment).getStatus());
        assertOpensChat(main, appointment);
    }

    @Test
    public void declineMarksUnpaidAndAFailingDeclineReachesTheErrorPath() {
        User patient = loginAs(PATIENT_EMAIL);
        User laura = doctor(DOCTOR_EMAIL);
        Appointment first = ask(patient, "101");
        Appointment second = ask(patient, "101");
        setStatus(laura, first, AppointmentStatus.ACCEPTED);
        setStatus(laura, second, AppointmentStatus.ACCEPTED);
        MainActivity main = launch(MainActivity.class);
        ListView list = main.findViewById(R.id.main_list);

        // Row 1 is second, accepted last and so listed first under Waiting for payment.
        AppointmentAcceptedDialog dialog = openWaiting(main, 1);
        dialog.findViewById(R.id.dialog_appointment_accepted_btn_cancel).performClick();
        waitFor(() -> !dialog.isShowing());
        // Declining is reported by a toast and stored as UNPAID, not REJECTED.
        assertEquals(app.getString(R.string.appointment_cancelled_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(AppointmentStatus.UNPAID, fetch(patient, second).getStatus());
        // Two rows remain: the header and first.
        waitFor(() -> rows(list).size() == 2); // the declined one leaves the list

        // The appointment's id becomes unknown to the backend: the failure reaches the dialog.
        ShadowToast.reset();
        // The dialog is opened while its row still exists; then the backend is reset and the
        // patient logs in again before the decline is tapped.
        AppointmentAcceptedDialog failing = openWaiting(main, 1);
        backend.reset();
        loginAs(PATIENT_EMAIL);
        failing.findViewById(R.id.dialog_appointment_accepted_btn_cancel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CMDConfirmDialog);
        assertEquals(app.getString(R.string.response_error_generic_default),
                text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        assertTrue(failing.isShowing());
        // The toast was cleared above, so no latest toast shows the success path did not run.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsClosedNewestFirstAndShowsTheMessagesBySide() {
        User patient = loginAs(PATIENT_EMAIL);
        User laura = doctor(DOCTOR_EMAIL);
        User ana = doctor(ANA_EMAIL);
        Appointment withLaura = ask(patient, "101");
        Appointment withAna = ask(patient, "103");
        // Never accepted, so it stays out of the history.
        ask(patient, "104");
        setStatus(laura, withLaura, AppointmentStatus.ACCEPTED);
        setStatus(ana, withAna, AppointmentStatus.ACCEPTED);
        pay(patient, withLaura);
        pay(patient, withAna);
        say(laura, withLaura, "How can I help?");
        say(patient, withLaura, "I have a cough");
        // Ana's is closed first and Laura's last, so Laura's leads the history list.
        setStatus(ana, withAna, AppointmentStatus.CLOSED);
        setStatus(laura, withLaura, AppointmentStatus.CLOSED);

        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.drawer_btn_history).performClick();
        // Runs the work posted by the drawer tap before the list is polled.
        idle();
        ListView list = main.findViewById(R.id.main_list);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("Closed appointments", "Laura Martin", "Ana Lopez"), rows(list));
        assertRefreshStopped(main);
        assertRecycledRowDropsTheOldPicture(list, 1);

        row(list, 1).performClick();
        // The tap must start ChatHistoryActivity; launchNext starts it with the exact intent the
        // app built.
        ChatHistoryActivity history = launchNext(main, ChatHistoryActivity.class);
        ListView messages = history.findViewById(R.id.chat_list);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        // The stored user is the patient, so Laura's message counts as incoming and sits on the
        // left, the patient's reply on the right.
        assertMessage(row(messages, 0), false, "How can I help?");
        assertMessage(row(messages, 1), true, "I have a cough");
    }

    /**
     * NATIVE graphics gives the views real sizes, which assertInsideWindow needs to check that the
     * text and buttons fit the window.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pendingDialogAcceptsWithConfirmationAndRejectsAsTheDoctor() {
        User patient = loginAs(PATIENT_EMAIL);
        Appointment toAccept = ask(patient, "101");
        Appointment toReject = ask(patient, "101");
        User laura = doctor(DOCTOR_EMAIL);
        // The stored user becomes the doctor, so the dialog acts on Laura's side.
        UserManager.getInstance(app).setUser(laura);
        Activity screen = launch(Activity.class, new Intent(app, Activity.class));

        AppointmentPendingDialog accept = new AppointmentPendingDialog(screen);
        // The dialog gets the appointment as the doctor reads it, fetched from the backend.
        accept.setData(fetch(laura, toAccept));
        accept.show();
        assertEquals("Paula Smith asked for an appointment.", text(accept, R.id.dialog_appointment_pending_message));
        assertInsideWindow(accept.findViewById(R.id.dialog_appointment_pending_message),
                accept.findViewById(R.id.dialog_appointment_pending_btn_confirm),
                accept.findViewById(R.id.dialog_appointment_pending_btn_cancel));
        // Accepting closes the pending dialog and then shows a confirmation, which closes on its
        // accept button.
        accept.findViewById(R.id.dialog_appointment_pending_btn_confirm).performClick();
        waitFor(() -> !accept.isShowing());
        assertEquals(AppointmentStatus.ACCEPTED, fetch(laura, toAccept).getStatus());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CMDConfirmDialog && confirm.isShowing());
        assertEquals(app.getString(R.string.appointment_accepted_title), text(confirm, R.id.dialog_title));
        assertEquals(app.getString(R.string.appointment_accepted_message), text(confirm, R.id.dialog_message));
        confirm.findViewById(R.id.dialog_accept).performClick();
        assertFalse(confirm.isShowing());

        AppointmentPendingDialog reject = new AppointmentPendingDialog(screen);
        reject.setData(fetch(laura, toReject));
        reject.show();
        // Rejecting shows the same toast as the patient's decline but stores REJECTED.
        reject.findViewById(R.id.dialog_appointment_pending_btn_cancel).performClick();
        waitFor(() -> !reject.isShowing());
        assertEquals(AppointmentStatus.REJECTED, fetch(laura, toReject).getStatus());
        assertEquals(app.getString(R.string.appointment_cancelled_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paidDialogConfirmOpensChatForTheAppointment() {
        User patient = loginAs(PATIENT_EMAIL);
        Appointment appointment = ask(patient, "101");
        User laura = doctor(DOCTOR_EMAIL);
        setStatus(laura, appointment, AppointmentStatus.ACCEPTED);
        pay(patient, appointment);
        // Acting as the doctor on a paid appointment; the message must name Laura Martin.
        UserManager.getInstance(app).setUser(laura);
        Activity screen = launch(Activity.class, new Intent(app, Activity.class));

        AppointmentPaidDialog dialog = new AppointmentPaidDialog(screen);
        dialog.setData(fetch(laura, appointment));
        dialog.show();
        assertTrue(text(dialog, R.id.dialog_appointment_paid_message).contains("Laura Martin"));
        assertInsideWindow(dialog.findViewById(R.id.dialog_appointment_paid_message),
                dialog.findViewById(R.id.dialog_appointment_paid_btn_confirm),
                dialog.findViewById(R.id.dialog_appointment_paid_btn_cancel));
        // Confirming closes the dialog and starts the chat from the host activity.
        dialog.findViewById(R.id.dialog_appointment_paid_btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertOpensChat(screen, appointment);
    }

    //==============================================================================================

    /** Taps the waiting appointment at the row and waits for the dialog with the doctor's price. */
    private AppointmentAcceptedDialog openWaiting(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.main_list);
        // The list fills only after the network answers, so this waits until the row exists.
        waitFor(() -> rows(list).size() > position);
        row(list, position).performClick();
        // The dialog appears after a further answer, so the latest dialog is polled until it has
        // this type and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppointmentAcceptedDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AppointmentAcceptedDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertOpensChat(Activity from, Appointment appointment) {
        // A null intent here means nothing was started, and the next line then fails the test.
        Intent chat = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(appointment.getId(), ((Appointment) chat.getSerializableExtra(Constant.ARG_APPOINTMENT)).getId());
    }

    /** Incoming messages show on the left only, the user's own on the right only. */
    private static void assertMessage(View row, boolean own, String text) {
        View shown = row.findViewById(own ? R.id.item_message_right_container : R.id.item_message_left_container);
        View hidden = row.findViewById(own ? R.id.item_message_left_container : R.id.item_message_right_container);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(text, ((TextView) row.findViewById(own ? R.id.message_right_content : R.id.message_left_content)).getText().toString());
    }

    /** A row that showed another doctor's photo, bound to a doctor with none: the default picture. */
    private static void assertRecycledRowDropsTheOldPicture(ListView list, int position) {
        View recycled = row(list, position);
        ImageView picture = recycled.findViewById(R.id.item_appointment_picture);
        // Paints the picture red, as a row still showing another doctor's photo would look;
        // rebinding the same view must replace it.
        picture.setImageDrawable(new ColorDrawable(Color.RED));
        list.getAdapter().getView(position, recycled, list);
        // getCreatedFromResId gives the resource the drawable was loaded from, so this holds only
        // for the default_user drawable.
        assertEquals(R.drawable.default_user, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    private static View row(ListView list, int position) {
        // A new view on each call, with no convertView, so rows are read from the adapter's data
        // whatever the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** What each row of the list shows: a header's title or the appointment's doctor. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass because it is null until the first load; the empty
        // result then lets waitFor keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.item_header_title);
            // Header rows carry item_header_title; any other row is read as an appointment row by
            // its doctor name.
            out.add((title != null ? title : (TextView) row.findViewById(R.id.item_appointment_name)).getText().toString());
        }
        return out;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Appointment ask(User patient, String doctorId) {
        // Creates an appointment as the patient, with the doctor id as a string.
        return call(cb -> ApiClient.getServiceClient(app).newAppointment(patient.getAccessToken(), new RequestAddDoctor(doctorId), cb));
    }

    private Appointment setStatus(User by, Appointment appointment, AppointmentStatus status) {
        // Status changes go through ApiClient.updateAppointmentStatus with the acting user's
        // token, doctor or patient.
        return call(cb -> ApiClient.updateAppointmentStatus(app, by.getAccessToken(), appointment.getId(),
                new RequestUpdateAppointmentStatus(status), cb));
    }

    private void pay(User patient, Appointment appointment) {
        Price price = call(cb -> ApiClient.getServiceClient(app).getDoctorPrice(patient.getAccessToken(), appointment.getDoctorId(), cb));
        // Payments are turned on only for this call and off again, so the app's own pay attempts
        // keep failing unless a test enables them.
        backend.setPaymentsAccepted(true);
        // The explicit type is needed because the result is dropped: otherwise T is inferred as
        // Object before the lambda is checked, and the callback no longer matches payAppointment.
        AppointmentsTest.<Appointment>call(cb -> ApiClient.getServiceClient(app).payAppointment(patient.getAccessToken(), appointment.getId(), price, cb));
        backend.setPaymentsAccepted(false);
    }

    private Appointment fetch(User by, Appointment appointment) {
        // Reads the appointment's current state as the given user.
        return call(cb -> ApiClient.getServiceClient(app).getAppointmentDetail(appointment.getId(), by.getAccessToken(), cb));
    }

    private void say(User from, Appointment appointment, String text) {
        // The message carries only the appointment id and text; the sender is given by the access
        // token sent with it.
        CMDMessage message = new CMDMessage();
        message.setAppointmentId(appointment.getId());
        message.setContent(text);
        AppointmentsTest.<CMDMessage>call(cb -> ApiClient.getServiceClient(app).saveMessage(from.getAccessToken(), message, cb));
    }
}
