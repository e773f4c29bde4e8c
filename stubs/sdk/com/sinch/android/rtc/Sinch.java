// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.calling.CallDirection;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point and in-process relay: started clients are registered by user id, and calls and
 * messages pass from one to another. State changes at once; every callback is posted to the main
 * looper. No audio, no network.
 */
public final class Sinch {

    /** Key of the push data that names a waiting call (its value is the call id). */
    static final String PUSH_KEY = "sinch";

    private static final Map<String, ClientImpl> CLIENTS = new HashMap<String, ClientImpl>();
    /** Calls whose callee had no started client, by call id, until its push data is relayed. */
    private static final Map<String, CallImpl> WAITING = new HashMap<String, CallImpl>();

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }

    static SinchClient newClient(String userId) {
        return new ClientImpl(userId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Gives the callee's client its INCOMING end of the call, unless the caller hung up meanwhile.
     */
    private static void deliver(CallImpl outgoing, ClientImpl callee) {
        if (outgoing.mState == CallState.ENDED) {
            return;
        }
        CallImpl incoming = new CallImpl(outgoing.mCallId, callee, outgoing.mClient.mUserId,
                CallDirection.INCOMING, outgoing.mHeaders);
        incoming.mPeer = outgoing;
        outgoing.mPeer = incoming;
        callee.mCalls.put(incoming.mCallId, incoming);
        for (CallClientListener listener : callee.mCallClientListeners) {
            listener.onIncomingCall(callee, incoming);
        }
    }

    /**
     * One user's client; it is its own call client and message client.
     */
    private static final class ClientImpl implements SinchClient, CallClient, MessageClient {

        final String mUserId;
        boolean mStarted;
        final Map<String, CallImpl> mCalls = new HashMap<String, CallImpl>();
        final List<SinchClientListener> mClientListeners = new CopyOnWriteArrayList<SinchClientListener>();
        final List<CallClientListener> mCallClientListeners = new CopyOnWriteArrayList<CallClientListener>();
        final List<MessageClientListener> mMessageListeners = new CopyOnWriteArrayList<MessageClientListener>();

        ClientImpl(String userId) {
            mUserId = userId;
        }

        @Override
        public void start() {
            if (mUserId == null || mUserId.isEmpty()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (SinchClientListener listener : mClientListeners) {
                            listener.onClientFailed(ClientImpl.this, new SinchError("No user id"));
                        }
                    }
                });
                return;
            }
            mStarted = true;
            CLIENTS.put(mUserId, this);
            post(new Runnable() {
                @Override
                public void run() {
                    if (!mStarted) {
                        return;
                    }
                    for (SinchClientListener listener : mClientListeners) {
                        listener.onClientStarted(ClientImpl.this);
                    }
                }
            });
        }

        @Override
        public void terminate() {
            mStarted = false;
            if (CLIENTS.get(mUserId) == this) {
                CLIENTS.remove(mUserId);
            }
        }

        @Override
        public boolean isStarted() {
            return mStarted;
        }

        @Override
        public void addSinchClientListener(SinchClientListener listener) {
            mClientListeners.add(listener);
        }

        @Override
        public CallClient getCallClient() {
            return this;
        }

        @Override
        public MessageClient getMessageClient() {
            return this;
        }

        @Override
        public void relayRemotePushNotificationPayload(Map<String, String> payload) {
            if (!mStarted || !SinchHelpers.isSinchPushPayload(payload)) {
                return;
            }
            final CallImpl call = WAITING.get(payload.get(PUSH_KEY));
            if (call != null && call.mRemoteUserId.equals(mUserId)) {
                WAITING.remove(call.mCallId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(call, ClientImpl.this);
                    }
                });
            }
        }

        @Override
        public Call callUser(String userId, Map<String, String> headers) {
            final CallImpl call = new CallImpl(UUID.randomUUID().toString(), this, userId,
                    CallDirection.OUTGOING, headers);
            mCalls.put(call.mCallId, call);
            post(new Runnable() {
                @Override
                public void run() {
                    if (call.mState != CallState.INITIATING) {
                        return;
                    }
                    call.mState = CallState.PROGRESSING;
                    call.report(CallState.PROGRESSING);
                    ClientImpl callee = CLIENTS.get(call.mRemoteUserId);
                    if (callee != null) {
                        deliver(call, callee);
                        return;
                    }
                    WAITING.put(call.mCallId, call);
                    List<PushPair> pushPairs = Collections.<PushPair>singletonList(new PushPair() {
                        @Override
                        public String getPushPayload() {
                            return call.mCallId;
                        }
                    });
                    for (CallListener listener : call.mListeners) {
                        listener.onShouldSendPushNotification(call, pushPairs);
                    }
                }
            });
            return call;
        }

        @Override
        public Call getCall(String callId) {
            return mCalls.get(callId);
        }

        @Override
        public void addCallClientListener(CallClientListener listener) {
            mCallClientListeners.add(listener);
        }

        @Override
        public void send(WritableMessage writable) {
            final MessageImpl message = new MessageImpl(writable, mUserId);
            post(new Runnable() {
                @Override
                public void run() {
                    for (String recipientId : message.mRecipientIds) {
                        ClientImpl recipient = CLIENTS.get(recipientId);
                        Outcome outcome = new Outcome(message.mMessageId, recipientId);
                        // A recipient with no started client fails at once here, whereas the SDK
                        // hands the sender's listeners push data through onShouldSendPushData so
                        // the message can still reach that user.
                        if (recipient == null) {
                            for (MessageClientListener listener : mMessageListeners) {
                                listener.onMessageFailed(ClientImpl.this, message, outcome);
                            }
                            continue;
                        }
                        for (MessageClientListener listener : mMessageListeners) {
                            listener.onMessageSent(ClientImpl.this, message, recipientId);
                        }
                        for (MessageClientListener listener : recipient.mMessageListeners) {
                            listener.onIncomingMessage(recipient, message);
                        }
                        for (MessageClientListener listener : mMessageListeners) {
                            listener.onMessageDelivered(ClientImpl.this, outcome);
                        }
                    }
                }
            });
        }

        @Override
        public void addMessageClientListener(MessageClientListener listener) {
            mMessageListeners.add(listener);
        }

        @Override
        public void removeMessageClientListener(MessageClientListener listener) {
            mMessageListeners.remove(listener);
        }
    }

    /**
     * One end of a call. mPeer is the other end once the callee has it.
     */
    private static final class CallImpl implements Call, CallDetails {

        final String mCallId;
        final ClientImpl mClient;
        final String mRemoteUserId;
        final CallDirection mDirection;
        final Map<String, String> mHeaders;
        final List<CallListener> mListeners = new CopyOnWriteArrayList<CallListener>();
        CallState mState = CallState.INITIATING;
        CallEndCause mEndCause = CallEndCause.NONE;
        CallImpl mPeer;

        CallImpl(String callId, ClientImpl client, String remoteUserId, CallDirection direction,
                 Map<String, String> headers) {
            mCallId = callId;
            mClient = client;
            mRemoteUserId = remoteUserId;
            mDirection = direction;
            mHeaders = headers == null ? new HashMap<String, String>() : headers;
        }

        @Override
        public String getCallId() {
            return mCallId;
        }

        @Override
        public String getRemoteUserId() {
            return mRemoteUserId;
        }

        @Override
        public CallDirection getDirection() {
            return mDirection;
        }

        @Override
        public CallState getState() {
            return mState;
        }

        @Override
        public CallDetails getDetails() {
            return this;
        }

        @Override
        public CallEndCause getEndCause() {
            return mEndCause;
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        public void addCallListener(CallListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void answer() {
            if (mDirection != CallDirection.INCOMING || mState == CallState.ESTABLISHED
                    || mState == CallState.ENDED) {
                return;
            }
            change(CallState.ESTABLISHED, CallEndCause.NONE);
        }

        @Override
        public void hangup() {
            if (mState == CallState.ENDED) {
                return;
            }
            WAITING.remove(mCallId);
            // Only hung up, canceled or denied can end a call here, and an unanswered call rings
            // until one side hangs up; the SDK also ends calls by timeout, no answer or failure.
            change(CallState.ENDED, mState == CallState.ESTABLISHED ? CallEndCause.HUNG_UP
                    : mDirection == CallDirection.OUTGOING ? CallEndCause.CANCELED : CallEndCause.DENIED);
        }

        /**
         * Moves both ends to the state now (an ended call is dropped from its client) and posts
         * the callbacks.
         */
        private void change(final CallState state, CallEndCause endCause) {
            final List<CallImpl> ends = mPeer == null ? Collections.singletonList(this)
                    : Arrays.asList(this, mPeer);
            for (CallImpl end : ends) {
                end.mState = state;
                end.mEndCause = endCause;
                if (state == CallState.ENDED) {
                    end.mClient.mCalls.remove(mCallId);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (CallImpl end : ends) {
                        end.report(state);
                    }
                }
            });
        }

        /** Tells this end's listeners that it reached the state. */
        void report(CallState state) {
            for (CallListener listener : mListeners) {
                if (state == CallState.PROGRESSING) {
                    listener.onCallProgressing(this);
                } else if (state == CallState.ESTABLISHED) {
                    listener.onCallEstablished(this);
                } else {
                    listener.onCallEnded(this);
                }
            }
        }
    }

    private static final class MessageImpl implements Message {

        final String mMessageId = UUID.randomUUID().toString();
        final Map<String, String> mHeaders;
        final String mTextBody;
        final List<String> mRecipientIds;
        final String mSenderId;
        final Date mTimestamp = new Date();

        MessageImpl(WritableMessage writable, String senderId) {
            mHeaders = new HashMap<String, String>(writable.getHeaders());
            mTextBody = writable.getTextBody();
            mRecipientIds = writable.getRecipientIds();
            mSenderId = senderId;
        }

        @Override
        public String getMessageId() {
            return mMessageId;
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        public String getTextBody() {
            return mTextBody;
        }

        @Override
        public List<String> getRecipientIds() {
            return mRecipientIds;
        }

        @Override
        public String getSenderId() {
            return mSenderId;
        }

        @Override
        public Date getTimestamp() {
            return mTimestamp;
        }
    }

    /** What the sender hears of one recipient: delivered, or failed (no started client). */
    private static final class Outcome implements MessageDeliveryInfo, MessageFailureInfo {

        final String mMessageId;
        final String mRecipientId;

        Outcome(String messageId, String recipientId) {
            mMessageId = messageId;
            mRecipientId = recipientId;
        }

        @Override
        public String getMessageId() {
            return mMessageId;
        }

        @Override
        public String getRecipientId() {
            return mRecipientId;
        }

        @Override
        public SinchError getSinchError() {
            return new SinchError("User " + mRecipientId + " has no started client");
        }
    }
}
