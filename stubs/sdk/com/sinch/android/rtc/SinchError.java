// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc;

/**
 * Why a client could not start or a message could not be sent.
 */
public class SinchError {

    private final String mMessage;

    public SinchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "SinchError: " + mMessage;
    }
}
