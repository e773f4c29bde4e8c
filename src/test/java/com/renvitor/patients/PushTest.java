/*
 * Tests of the push side of the patient app. Pushes go to NotificationsFirebaseMessagingService as
 * RemoteMessages carrying a JSON data string. The tests check the notifications posted, the
 * intents those notifications open, the AppointmentStatusChangedEvent posted on the Otto bus and
 * the dialogs MainActivity shows for an appointment. They also cover a call push relayed to Sinch,
 * and the push token being sent to the backend only once a user is logged in. Appointments are
 * created on the backend through the API, with the doctor's token used to set their status.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvitor.event.AppointmentStatusChangedEvent;
import com.renvitor.managers.BusManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.RequestAddDoctor;
import com.renvitor.model.RequestUpdateAppointmentStatus;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.notification.NotificationsFirebaseInstanceIDService;
import com.renvitor.patients.notification.NotificationsFirebaseMessagingService;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.ui.activity.IncomingCallScreenActivity;
import com.renvitor.ui.dialog.AppointmentAcceptedDialog;
import com.renvitor.ui.dialog.AppointmentPaidDialog;
import com.renvitor.ui.dialog.AppointmentPendingDialog;
import com.renvitor.utils.Constant;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Pushes: notifications and their screens, the status event, the call relay and the push token. */
public class PushTest extends AppTest {

    /**
     * These events are collected by the subscriber below while it is registered on the bus.
     */
    private final List<AppointmentStatusChangedEvent> events = new ArrayList<>();
    /**
     * An anonymous Otto subscriber. It is registered only for the first test and unregistered in
     * finally, so it does not stay on the shared bus.
     */
    private final Object subscriber = new Object() {
        @Subscribe
        public void on(AppointmentStatusChangedEvent event) {
            events.add(event);
        }
    };

    @Test
    public void statusPushesNotifyAndOpenTheMatchingScreen() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app creates its notification channel before any push arrives.
        assertNotNull(manager.getNotificationChannel(Constant.NOTIFICATION_CHANNEL_ID));
        loginAs(PATIENT_EMAIL);
        BusManager.getInstance().register(subscriber);
        try {
            push(notificationJson("contact", "accepted", "c1"));
            // An accepted contact push notifies, but posts no appointment event.
            assertEquals(0, events.size());
            assertOpens(manager, 1, "c1", "contacts");
            String[] statuses = {"accepted", "closed", "rejected"};
            // Each status adds one notification and one event: a0 makes 2 notifications and 1
            // event, and a2 makes 4 and 3.
            for (int i = 0; i < statuses.length; i++) {
                push(notificationJson("appointment", statuses[i], "a" + i));
                assertOpens(manager, i + 2, "a" + i, "appointments");
                assertEquals(i + 1, events.size());
                assertEquals("a" + i, events.get(i).getAppointmentData().getAppointmentId());
            }
            // later pushes leave the earlier notifications' screens and data as they were
            assertOpens(manager, 4, "c1", "contacts");
            assertOpens(manager, 4, "a0", "appointments");

            // Other statuses and types, a malformed payload, and no user logged in: nothing.
            push(notificationJson("contact", "pending", "c2"));
            push(notificationJson("appointment", "pending", "a5"));
            push(notificationJson("appointment", "paid", "a6"));
            push(notificationJson("other", "accepted", "a7"));
            push("{not json");
            // After logout, the accepted appointment a8 is ignored.
            UserManager.getInstance(app).resetUser(app);
            push(notificationJson("appointment", "accepted", "a8"));
            // Only the four earlier pushes notified; the ignored ones posted nothing and sent no
            // events.
            assertEquals(4, shadowOf(manager).getAllNotifications().size());
            assertEquals(3, events.size());
        } finally {
            BusManager.getInstance().unregister(subscriber);
        }
    }

    @Test
    public void acceptedAppointmentShowsThePayDialogOnTheOpenScreenAndFromTheNotification() {
        User patient = loginAs(PATIENT_EMAIL);
        Appointment appointment = appointmentWithLaura(patient, AppointmentStatus.ACCEPTED);
        launch(MainActivity.class);

        // With MainActivity open, the push shows AppointmentAcceptedDialog directly.
        push(notificationJson("appointment", "accepted", appointment.getId()));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppointmentAcceptedDialog);
        ShadowDialog.getLatestDialog().dismiss();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the only notification posted in this test; its saved intent reopens MainActivity
        // as a notification tap would.
        Intent fromNotification = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        launch(MainActivity.class, fromNotification);
        // The dismissed dialog is still the latest one until a new dialog appears, so isShowing is
        // what proves the reopen showed it again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppointmentAcceptedDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pendingAndPaidAppointmentsShowTheirDialogs() {
        User patient = loginAs(PATIENT_EMAIL);
        Appointment pending = appointmentWithLaura(patient, null);
        // The payload says accepted for both launches, yet each shows a different dialog, so the
        // dialog follows the appointment's status on the backend.
        launch(MainActivity.class, openedFor(pending));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppointmentPendingDialog);

        Appointment paid = appointmentWithLaura(patient, AppointmentStatus.PAID);
        launch(MainActivity.class, openedFor(paid));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppointmentPaidDialog);
    }

    @Test
    public void callPushDeliveredAsStartIntentIsRelayedToSinchAndOpensTheIncomingCall() {
        loginAs(PATIENT_EMAIL);
        // The doctor's client calls user 201 with an appointment id header while the patient's own
        // client is still stopped.
        SinchClient doctor = Sinch.getSinchClientBuilder().userId("101").build();
        doctor.start();
        try {
            com.sinch.android.rtc.calling.Call call = doctor.getCallClient().callUser("201", Collections.singletonMap(Constant.MESSAGE_HEADER_APPOINTMENT_ID, "1"));
            idle();
            assertFalse(sinch.isStarted());
            // as Firebase delivers a push: a start intent to the service
            Robolectric.buildService(NotificationsFirebaseMessagingService.class,
                    new Intent().putExtra("sinch", call.getCallId())).create().startCommand(0, 1);
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            // The relayed call opens IncomingCallScreenActivity with the call id and the caller,
            // user 101, as otherUser.
            assertEquals(IncomingCallScreenActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals(call.getCallId(), next[0].getStringExtra("CALL_ID"));
            assertEquals("101", ((User) next[0].getSerializableExtra("otherUser")).getId());
        } finally {
            doctor.terminate();
        }
    }

    @Test
    public void pushTokenIsSentForALoggedInUserOnly() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        NotificationsFirebaseInstanceIDService ids =
                Robolectric.buildService(NotificationsFirebaseInstanceIDService.class).create().get();

        // No user is logged in yet, so this refresh sends nothing, as the null below confirms.
        ids.onTokenRefresh();
        User patient = loginAs(PATIENT_EMAIL);
        assertNull(heldGcmToken(patient));

        ids.onTokenRefresh();
        waitFor(() -> token.equals(heldGcmToken(patient)));

        // After the backend is reset, the token is not sent again on login alone; launching
        // MainActivity sends it.
        backend.reset();
        User again = loginAs(PATIENT_EMAIL);
        launch(MainActivity.class);
        waitFor(() -> token.equals(heldGcmToken(again)));
    }

    private NotificationsFirebaseMessagingService service() {
        // A fresh service is built for each push, so no state carries over from one push to the
        // next.
        return Robolectric.buildService(NotificationsFirebaseMessagingService.class).create().get();
    }

    private void push(String data) {
        // The JSON travels under the data key of the message.
        service().onMessageReceived(new RemoteMessage(Collections.singletonMap("data", data)));
        idle();
    }

    private static String notificationJson(String type, String status, String id) {
        // The same id fills appointment_id and contact_id, so assertOpens can read getContactId
        // for both contact and appointment pushes.
        return "{\"img\":\"\",\"name\":\"Laura\",\"lastname\":\"Martin\",\"type\":\"" + type + "\",\"status\":\""
                + status + "\",\"appointment_id\":\"" + id + "\",\"contact_id\":\"" + id + "\"}";
    }

    /** The notification for the id opens MainActivity on the screen, with that push's data. */
    private void assertOpens(NotificationManager manager, int count, String id, String screen) {
        assertEquals(count, shadowOf(manager).getAllNotifications().size());
        // The notification is looked up by its id tag with id 0, and its saved intent is read.
        Intent open = shadowOf(shadowOf(manager).getNotification(id, 0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(screen, open.getStringExtra(Constant.ARG_SCREEN_TO_OPEN));
        assertEquals(id, ((com.renvitor.model.Notification) open.getSerializableExtra("notificationData")).getContactId());
    }

    /** The patient asks Laura Martin for an appointment; she sets it to the status (null: pending). */
    private Appointment appointmentWithLaura(User patient, AppointmentStatus status) {
        // The appointment is requested from doctor 101 with the patient's token; a status is then
        // set with the doctor's token.
        Appointment a = call(cb -> ApiClient.getServiceClient(app).newAppointment(patient.getAccessToken(),
                new RequestAddDoctor("101"), cb));
        if (status != null) {
            String doctorToken = doctor(DOCTOR_EMAIL).getAccessToken();
            AppTest.<Appointment>call(cb -> ApiClient.updateAppointmentStatus(app, doctorToken, a.getId(),
                    new RequestUpdateAppointmentStatus(status), cb));
        }
        return a;
    }

    /** MainActivity's intent as the notification gives it. */
    private Intent openedFor(Appointment appointment) {
        // The data is parsed with Gson into the same Notification model that notifications carry.
        com.renvitor.model.Notification data = new Gson().fromJson(
                notificationJson("appointment", "accepted", appointment.getId()), com.renvitor.model.Notification.class);
        return new Intent(app, MainActivity.class)
                .putExtra(Constant.ARG_SCREEN_TO_OPEN, "appointments")
                .putExtra("notificationData", data);
    }

    /** The gcm_token the backend holds for the user, as the user's own record shows it. */
    private String heldGcmToken(User user) {
        // The gcm_token is read from the user record at the backend's /auth/login endpoint,
        // queried with the access token.
        try (InputStreamReader in = new InputStreamReader(
                new URL(backend.getUrl() + "/auth/login?access_token=" + user.getAccessToken()).openStream(),
                StandardCharsets.UTF_8)) {
            JsonElement token = JsonParser.parseReader(in).getAsJsonObject().get("gcm_token");
            // When the field is absent, the result is null.
            return token == null ? null : token.getAsString();
        } catch (IOException e) {
            // IOException is wrapped as unchecked so this method can be called inside waitFor
            // lambdas.
            throw new RuntimeException(e);
        }
    }
}
