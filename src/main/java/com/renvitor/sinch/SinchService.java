/*
 * Keeps a single Sinch client in the shared mSinchClient field, built lazily by start and dropped
 * by stop, by onDestroy's terminate or by a failed start. Screens bind to the service, receive the
 * one SinchServiceInterface binder and drive everything through it: set a start listener, call
 * startClient with a user id, then place calls or send messages. Start results flow back from
 * MySinchClientListener to that listener. Each incoming call goes from SinchCallClientListener
 * through a server lookup of the caller before the incoming screen opens. callUser and sendMessage
 * dereference the client directly, so they may be called only after startClient has built one.
 */
package com.renvitor.sinch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.renvitor.managers.UserManager;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.ui.activity.IncomingCallScreenActivity;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Owns the one Sinch client of this device's user, and hands incoming calls to
 * {@link IncomingCallScreenActivity}. Screens reach it through {@link SinchServiceInterface}.
 */
public class SinchService extends Service {

    static final String TAG = SinchService.class.getSimpleName();

    /**
     * One binder object is returned to every bind, so all bound screens share it and, through it,
     * the same client and the same start listener.
     */
    private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    /**
     * Non-null does not mean started: start returns before the client reports back, which is why
     * isStarted also asks the client itself.
     */
    private SinchClient mSinchClient;
    /**
     * Holds one listener at a time: a later setStartListener replaces the earlier one, and null
     * silences start results for whoever bound first.
     */
    private StartFailedListener mListener;

    @Override
    public void onDestroy() {
        // A client that exists but has not reported started is left untouched here.
        if (mSinchClient != null && mSinchClient.isStarted()) {
            mSinchClient.terminate();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }

    /**
     * Builds and starts the client unless one exists; the result reaches the start listener.
     */
    private void start(String userId) {
        // With a client already present the userId is ignored, so startClient("a") followed by
        // startClient("b") keeps the client of "a" until stopClient runs.
        if (mSinchClient == null) {
            mSinchClient = Sinch.getSinchClientBuilder().userId(userId).build();
            // Listeners are attached before start so that neither the start result nor an early
            // incoming call is missed.
            mSinchClient.addSinchClientListener(new MySinchClientListener());
            mSinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());
            mSinchClient.start();
        }
    }

    private void stop() {
        if (mSinchClient != null) {
            mSinchClient.terminate();
            // Clearing the field lets the next start build a fresh client instead of reusing the
            // terminated one.
            mSinchClient = null;
        }
    }

    private boolean isStarted() {
        return mSinchClient != null && mSinchClient.isStarted();
    }

    public class SinchServiceInterface extends Binder {

        public boolean isStarted() {
            return SinchService.this.isStarted();
        }

        public void startClient(String userId) {
            start(userId);
        }

        public void stopClient() {
            stop();
        }

        public Call callUser(String userId, Map<String, String> headers) {
            // Requires a client: with none this throws NullPointerException.
            return mSinchClient.getCallClient().callUser(userId, headers);
        }

        /**
         * Null when there is no client or the call has ended.
         */
        public Call getCall(String callId) {
            return mSinchClient == null ? null : mSinchClient.getCallClient().getCall(callId);
        }

        public void sendMessage(String recipientUserId, String textBody, Map<String, String> headers) {
            WritableMessage message = new WritableMessage(recipientUserId, textBody);
            // Each entry becomes one message header; an empty map sends none, and a null map
            // throws at entrySet.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                message.addHeader(header.getKey(), header.getValue());
            }
            mSinchClient.getMessageClient().send(message);
        }

        public void addMessageClientListener(MessageClientListener listener) {
            // Without a client the listener is dropped, not remembered, so a screen that registers
            // before startClient receives nothing from the client built later.
            if (mSinchClient != null) {
                mSinchClient.getMessageClient().addMessageClientListener(listener);
            }
        }

        public void removeMessageClientListener(MessageClientListener listener) {
            if (mSinchClient != null) {
                mSinchClient.getMessageClient().removeMessageClientListener(listener);
            }
        }

        public void setStartListener(StartFailedListener listener) {
            // Kept on the service rather than the client, so it survives stopClient and applies to
            // the next start.
            mListener = listener;
        }

        /**
         * A call push may arrive while no screen has started the client: it is started for the
         * signed-in user first. Without a signed-in user the push is dropped.
         */
        public void relayRemotePushNotificationPayload(RemoteMessage message) {
            User user = UserManager.getInstance(SinchService.this).getUser();
            if (mSinchClient == null && user != null) {
                start(user.getId());
            }
            // This is false only when there was no client and no signed-in user.
            if (mSinchClient != null) {
                mSinchClient.relayRemotePushNotificationPayload(message.getData());
            }
        }
    }

    /**
     * onStarted follows a successful start; onStartFailed runs after the failed client has already
     * been forgotten.
     */
    public interface StartFailedListener {

        void onStartFailed(SinchError error);

        void onStarted();
    }

    private class MySinchClientListener implements SinchClientListener {

        @Override
        public void onClientStarted(SinchClient client) {
            Log.d(TAG, "SinchClient started");
            if (mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            // Forgets the failed client so that the next startClient builds a new one.
            if (mSinchClient == client) {
                mSinchClient = null;
            }
            if (mListener != null) {
                mListener.onStartFailed(error);
            }
        }
    }

    private class SinchCallClientListener implements CallClientListener {

        /**
         * The incoming screen shows the caller, so the caller's user is fetched first; if that
         * fails the call cannot be shown and is declined.
         */
        @Override
        public void onIncomingCall(CallClient callClient, final Call call) {
            Log.d(TAG, "Incoming call");
            // Assumes a signed-in user, since the access token is read from UserManager without a
            // null check.
            ApiClient.getServiceClient(SinchService.this).getUser(call.getRemoteUserId(),
                    UserManager.getInstance(SinchService.this).getUser().getAccessToken(), new Callback<User>() {
                        @Override
                        public void success(User user, Response response) {
                            Intent intent = new Intent(SinchService.this, IncomingCallScreenActivity.class);
                            // Only the call id travels in the Intent; getCall turns it back into
                            // the Call, or null once the call has ended.
                            intent.putExtra("CALL_ID", call.getCallId());
                            intent.putExtra("otherUser", user);
                            // Starting an activity from a Service context needs a new task,
                            // otherwise Android refuses the launch.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SinchService.this.startActivity(intent);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e(TAG, "Caller not found, declining call");
                            call.hangup();
                        }
                    });
        }
    }
}
