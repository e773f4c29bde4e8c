// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc;

/**
 * What the caller's app would forward to the callee's device by push.
 */
public interface PushPair {

    /** The id of the waiting call; the callee relays it as {@code {"sinch": payload}}. */
    String getPushPayload();
}
