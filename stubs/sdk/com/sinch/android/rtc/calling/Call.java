// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc.calling;

import java.util.Map;

/**
 * One end of a call; both ends share the call id.
 */
public interface Call {

    String getCallId();

    String getRemoteUserId();

    CallDirection getDirection();

    CallState getState();

    CallDetails getDetails();

    Map<String, String> getHeaders();

    /** Callee only: both ends become ESTABLISHED. */
    void answer();

    /** Both ends become ENDED. */
    void hangup();

    void addCallListener(CallListener listener);
}
