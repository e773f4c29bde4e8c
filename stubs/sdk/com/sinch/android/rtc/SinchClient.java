// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.messaging.MessageClient;

import java.util.Map;

/**
 * One user's connection to the relay, made by {@link Sinch#getSinchClientBuilder()}.
 */
public interface SinchClient {

    /**
     * Registers the client under its user id at once; listeners then hear onClientStarted (or
     * onClientFailed, for an empty id).
     */
    void start();

    /** Leaves the relay: the user id no longer receives calls or messages. */
    void terminate();

    boolean isStarted();

    void addSinchClientListener(SinchClientListener listener);

    CallClient getCallClient();

    MessageClient getMessageClient();

    /**
     * Hands over the waiting call named by push data ({@code {"sinch": callId}}) if it is for
     * this user.
     */
    void relayRemotePushNotificationPayload(Map<String, String> payload);
}
