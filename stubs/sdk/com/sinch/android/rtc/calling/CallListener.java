// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.PushPair;

import java.util.List;

/**
 * Events of one end of a call, delivered on the main looper.
 */
public interface CallListener {

    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);

    /** The callee has no started client: the call waits until its push data is relayed there. */
    void onShouldSendPushNotification(Call call, List<PushPair> pushPairs);
}
