/*
 * Base for chat and call tests. paidAppointment walks an appointment through the backend: the
 * patient requests it, the doctor accepts it, payments are enabled, the patient pays the doctor's
 * price and the given doctor messages are saved. It returns the appointment as the backend then
 * holds it. Party is another user's started Sinch client that records the messages, calls and call
 * events it hears. Every party is created through party() and terminated after each test.
 */
package com.renvitor.patients;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitor.model.Appointment;
import com.renvitor.model.AppointmentStatus;
import com.renvitor.model.CMDMessage;
import com.renvitor.model.CMDMessageType;
import com.renvitor.model.Price;
import com.renvitor.model.RequestAddDoctor;
import com.renvitor.model.RequestUpdateAppointmentStatus;
import com.renvitor.managers.UserManager;
import com.renvitor.network.ApiClient;
import com.renvitor.ui.activity.ChatActivity;
import com.renvitor.utils.Constant;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;

/**
 * Chat and call tests: a paid appointment between the patient (201) and Laura Martin (101), and
 * other users' devices as started Sinch clients in the same relay.
 */
public abstract class SinchAppTest extends AppTest {

    /**
     * Each client started through party() is listed here so stopParties can terminate it.
     */
    private final List<Party> parties = new ArrayList<>();

    @After
    public void stopParties() {
        for (Party party : parties) {
            party.client.terminate();
        }
    }

    /** Another user's started client (the doctor's device); it keeps what it hears. */
    protected class Party implements MessageClientListener, CallClientListener, CallListener {
        final SinchClient client;
        final List<Message> received = new ArrayList<>();
        final List<com.sinch.android.rtc.calling.Call> incoming = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        String pushPayload;

        /**
         * Listeners are added before start, so no message or call that arrives early is missed.
         */
        Party(String userId) {
            client = Sinch.getSinchClientBuilder().userId(userId).build();
            client.getMessageClient().addMessageClientListener(this);
            client.getCallClient().addCallClientListener(this);
            client.start();
        }

        void send(String to, Appointment appointment, String text) {
            WritableMessage message = new WritableMessage(to, text);
            // The appointment id and TEXT type headers are what the chat uses to file and render
            // the message.
            message.addHeader(Constant.MESSAGE_HEADER_APPOINTMENT_ID, appointment.getId());
            message.addHeader(Constant.MESSAGE_HEADER_TYPE, CMDMessageType.TEXT.getType());
            client.getMessageClient().send(message);
        }

        com.sinch.android.rtc.calling.Call dial(String userId) {
            // The call is placed with no headers, and this party listens to it so established and
            // ended are recorded.
            com.sinch.android.rtc.calling.Call call = client.getCallClient().callUser(userId, null);
            call.addCallListener(this);
            return call;
        }

        @Override
        public void onIncomingMessage(MessageClient c, Message message) {
            received.add(message);
        }

        @Override
        public void onMessageSent(MessageClient c, Message message, String recipientId) {
        }

        @Override
        public void onMessageFailed(MessageClient c, Message message, MessageFailureInfo info) {
        }

        @Override
        public void onMessageDelivered(MessageClient c, MessageDeliveryInfo info) {
        }

        @Override
        public void onShouldSendPushData(MessageClient c, Message message, List<PushPair> pushPairs) {
        }

        @Override
        public void onIncomingCall(CallClient callClient, com.sinch.android.rtc.calling.Call call) {
            // Incoming calls are kept, and their progress is recorded through the same listener.
            incoming.add(call);
            call.addCallListener(this);
        }

        @Override
        public void onCallProgressing(com.sinch.android.rtc.calling.Call call) {
        }

        @Override
        public void onCallEstablished(com.sinch.android.rtc.calling.Call call) {
            events.add("established");
        }

        @Override
        public void onCallEnded(com.sinch.android.rtc.calling.Call call) {
            events.add("ended");
        }

        @Override
        public void onShouldSendPushNotification(com.sinch.android.rtc.calling.Call call, List<PushPair> pushPairs) {
            // Only the first pair's payload is kept; an empty list would throw.
            pushPayload = pushPairs.get(0).getPushPayload();
        }
    }

    protected Party party(String userId) {
        Party party = new Party(userId);
        parties.add(party);
        // idle() lets the started client settle before the test uses it.
        idle();
        return party;
    }

    protected ApiClient.CMDApiClientInterface api() {
        return ApiClient.getServiceClient(app);
    }

    /**
     * Logs the patient in; the patient asks Laura Martin for an appointment, she accepts, the
     * patient pays, she writes the given messages; answers the appointment as the backend holds it.
     */
    protected Appointment paidAppointment(CMDMessage... doctorMessages) {
        return paidAppointment(loginAs(PATIENT_EMAIL).getAccessToken(), doctorMessages);
    }

    /** The same for the patient whose access token is given. */
    protected Appointment paidAppointment(String token, CMDMessage... doctorMessages) {
        // The doctor's token is used to accept the appointment and to save her messages.
        String doctorToken = doctor(DOCTOR_EMAIL).getAccessToken();
        Appointment requested = call(cb -> api().newAppointment(token, new RequestAddDoctor("101"), cb));
        String id = requested.getId();
        AppTest.<Appointment>call(cb -> ApiClient.updateAppointmentStatus(app, doctorToken, id,
                new RequestUpdateAppointmentStatus(AppointmentStatus.ACCEPTED), cb));
        // Payments must be accepted before payAppointment, so the payment succeeds.
        backend.setPaymentsAccepted(true);
        // The price is fetched from the backend and passed back unchanged to pay.
        Price price = call(cb -> api().getDoctorPrice(token, "101", cb));
        AppTest.<Appointment>call(cb -> api().payAppointment(token, id, price, cb));
        for (CMDMessage message : doctorMessages) {
            // The caller's message objects are changed in place to point at this appointment.
            message.setAppointmentId(id);
            AppTest.<CMDMessage>call(cb -> api().saveMessage(doctorToken, message, cb));
        }
        // The appointment is read again, so the result holds the paid status and the saved
        // messages.
        return call(cb -> api().getAppointmentDetail(id, token, cb));
    }

    protected static CMDMessage message(CMDMessageType type, String content) {
        CMDMessage message = new CMDMessage();
        message.setMessageType(type);
        message.setContent(content);
        // The timestamp is the current time.
        message.setTimestampFromDeviceTimezone(new Date());
        return message;
    }

    /** The appointment's messages as the backend now holds them. */
    protected List<CMDMessage> saved(Appointment appointment) {
        // The token belongs to whichever user is stored locally at the time of the call.
        String token = UserManager.getInstance(app).getUser().getAccessToken();
        Appointment detail = call(cb -> api().getAppointmentDetail(appointment.getId(), token, cb));
        return detail.getMessages();
    }

    /** The chat opened as the appointments list opens it; it starts the stored patient's client. */
    protected ChatActivity openChat(Appointment appointment) {
        // The appointment travels as the ARG_APPOINTMENT extra; the chat is returned once its list
        // adapter is set.
        ChatActivity chat = launch(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(Constant.ARG_APPOINTMENT, appointment));
        waitFor(() -> ((ListView) chat.findViewById(R.id.chat_list)).getAdapter() != null);
        return chat;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
