/*
 * Robolectric tests of voice calls between the logged-in patient (client "201") and a doctor party
 * on client "101". Outgoing calls start from the chat's call button. The tests wait on the
 * doctor's recorded incoming calls and events and read the call screen's status and duration
 * views. The records the backend saves for the appointment are also checked. Incoming calls reach
 * the app either through a started client or through a push payload relayed to a stopped one, and
 * both paths open the incoming screen through the started-activity queue that incomingScreen()
 * consumes.
 */
package com.renvitor.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.CMDMessageType;
import com.renvitor.patients.ui.activity.LoginActivity;
import com.renvitor.patients.ui.activity.MainActivity;
import com.renvitor.ui.activity.CallActivity;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.ui.activity.IncomingCallScreenActivity;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallState;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class CallTest extends SinchAppTest {

    @Test
    public void answeredCallShowsStateCountsDurationAndSavesRecords() {
        Party doctor = party("101");
        Appointment appointment = paidAppointment();
        CallActivity screen = callFromChat(appointment, doctor);
        assertEquals("Laura Martin", text(screen, R.id.call_user_name));
        assertEquals(screen.getString(R.string.sinch_call_state_progressing), text(screen, R.id.call_status));

        // Letting the ringing timer pass two seconds first means the drop below two after
        // establishment can only come from the counter restarting when the call is answered.
        waitFor(() -> seconds(screen) >= 2);
        doctor.incoming.get(0).answer();
        waitFor(() -> screen.getString(R.string.sinch_call_state_established).equals(text(screen, R.id.call_status)));
        // A value under two here proves the duration restarted from zero at answer rather than
        // carrying on from the ringing time.
        waitFor(() -> seconds(screen) < 2);
        waitFor(() -> seconds(screen) >= 1);

        screen.findViewById(R.id.call_btn_hang_up).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> doctor.events.contains("ended"));
        String id = doctor.incoming.get(0).getCallId();
        waitFor(() -> callRecords(appointment).size() == 2);
        String records = String.join("|", callRecords(appointment));
        // The two records are joined with "|", so the expected text is "call-<id> Call
        // started|call-<id>-ended Call ended, duration: 00:0N". N is one to nine because the
        // hang-up came after at least one tick. The records are passed as the message, so a
        // mismatch shows what was saved.
        assertTrue(records, records.matches("call-" + id + " Call started\\|call-" + id + "-ended Call ended, duration: 00:0[1-9]"));
    }

    @Test
    public void declinedCallIsSavedAsNotAnswered() {
        Party doctor = party("101");
        Appointment appointment = paidAppointment();
        CallActivity screen = callFromChat(appointment, doctor);
        // The doctor rejects before answering, so the caller's screen must close by itself and
        // only a not-answered record is saved.
        doctor.incoming.get(0).hangup();
        waitFor(screen::isFinishing);
        String id = doctor.incoming.get(0).getCallId();
        waitFor(() -> callRecords(appointment).size() == 1);
        assertEquals("call-" + id + "-notanswered Call not answered", callRecords(appointment).get(0));
    }

    @Test
    public void incomingCallOpensIncomingScreenAndAnswerOpensCall() {
        loginAs(PATIENT_EMAIL);
        sinch.startClient("201");
        idle();
        Party doctor = party("101");
        com.sinch.android.rtc.calling.Call call = doctor.dial("201");
        IncomingCallScreenActivity incoming = incomingScreen();
        assertEquals("Laura Martin", text(incoming, R.id.incoming_user_name));

        incoming.findViewById(R.id.incoming_btn_answer).performClick();
        CallActivity screen = launchNext(incoming, CallActivity.class);
        waitFor(() -> doctor.events.contains("established"));
        assertEquals(CallState.ESTABLISHED, call.getState());
        assertEquals("Laura Martin", text(screen, R.id.call_user_name));
        assertEquals(screen.getString(R.string.sinch_call_state_established), text(screen, R.id.call_status));
    }

    @Test
    public void callRelayedFromPushOpensIncomingScreenAndDeclineEndsIt() {
        loginAs(PATIENT_EMAIL);
        Party doctor = party("101");
        com.sinch.android.rtc.calling.Call call = doctor.dial("201");
        waitFor(() -> doctor.pushPayload != null);
        // The patient's client is still stopped, so only the relayed payload can bring the call
        // in.
        assertFalse(sinch.isStarted());
        // The payload goes in under the "sinch" key of the message data, as a push delivery would
        // carry it.
        sinch.relayRemotePushNotificationPayload(new RemoteMessage(Collections.singletonMap("sinch", doctor.pushPayload)));
        IncomingCallScreenActivity incoming = incomingScreen();

        incoming.findViewById(R.id.incoming_btn_decline).performClick();
        assertTrue(incoming.isFinishing());
        waitFor(() -> doctor.events.contains("ended"));
        assertEquals(CallEndCause.DENIED, call.getDetails().getEndCause());
    }

    @Test
    public void callEndedBeforeTheIncomingScreenBindsStopsItsVibration() {
        loginAs(PATIENT_EMAIL);
        sinch.startClient("201");
        idle();
        Party doctor = party("101");
        com.sinch.android.rtc.calling.Call call = doctor.dial("201");
        // Peeking leaves the intent queued, so incomingScreen() can still consume it after the
        // call is gone.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        String id = shadowOf(app).peekNextStartedActivity().getStringExtra("CALL_ID");
        call.hangup();
        // The incoming screen is created only after the patient's client has dropped the call. It
        // must then finish at once with the vibrator off, not ring for a call that no longer
        // exists.
        waitFor(() -> sinch.getCall(id) == null);
        IncomingCallScreenActivity incoming = incomingScreen();
        assertTrue(incoming.isFinishing());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void logoutStopsTheSinchClient() {
        loginAs(PATIENT_EMAIL);
        sinch.startClient("201");
        MainActivity main = launch(MainActivity.class);
        assertTrue(sinch.isStarted());
        main.findViewById(R.id.drawer_btn_logout).performClick();
        assertFalse(sinch.isStarted());
        assertFalse(UserManager.getInstance(app).isLogged());
        launchNext(main, LoginActivity.class);
    }

    /** The chat's call button; returns the caller's screen once the doctor's client rings. */
    private CallActivity callFromChat(Appointment appointment, Party doctor) {
        ChatActivity chat = openChat(appointment);
        chat.findViewById(R.id.chat_btn_call).performClick();
        CallActivity screen = launchNext(chat, CallActivity.class);
        waitFor(() -> doctor.incoming.size() == 1);
        return screen;
    }

    /** The call duration shown ("mm:ss") in seconds, -1 before the first tick. */
    private static int seconds(CallActivity screen) {
        String[] shown = text(screen, R.id.call_duration).split(":");
        // "01:05" splits into "01" and "05" and gives 65. An empty view splits into a single part,
        // so the method returns -1 until the first tick.
        return shown.length < 2 ? -1 : Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
    }

    /** The screen SinchService opened for the incoming call, once it has fetched the caller. */
    private IncomingCallScreenActivity incomingScreen() {
        // The device's part: a default ringtone that can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the lambda hand the intent back out of waitFor.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each call waits for a new
        // start.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(IncomingCallScreenActivity.class.getName(), next[0].getComponent().getClassName());
        return launch(IncomingCallScreenActivity.class, next[0]);
    }

    /** The call records the backend holds for the appointment, as "sinch id content". */
    private List<String> callRecords(Appointment appointment) {
        // Only CALL messages count, each flattened to "<sinchId> <content>" so a test can compare
        // them as plain strings.
        return saved(appointment).stream().filter(m -> m.getMessageType() == CMDMessageType.CALL)
                .map(m -> m.getSinchId() + " " + m.getContent()).collect(Collectors.toList());
    }
}
