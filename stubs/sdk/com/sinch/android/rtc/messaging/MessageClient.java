// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.messaging;

public interface MessageClient {

    /**
     * To a started recipient: onMessageSent and onMessageDelivered here, onIncomingMessage there.
     * To a user with no started client: onMessageFailed.
     */
    void send(WritableMessage message);

    void addMessageClientListener(MessageClientListener listener);

    void removeMessageClientListener(MessageClientListener listener);
}
