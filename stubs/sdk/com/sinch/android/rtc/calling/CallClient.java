// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.calling;

import java.util.Map;

public interface CallClient {

    /** Starts an OUTGOING call (INITIATING, then PROGRESSING once posted). */
    Call callUser(String userId, Map<String, String> headers);

    /** This client's end of the call, or null once it has ended or if unknown. */
    Call getCall(String callId);

    void addCallClientListener(CallClientListener listener);
}
