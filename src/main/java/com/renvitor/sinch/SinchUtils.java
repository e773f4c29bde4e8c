/*
 * Turns a Sinch call state into a localized label read from the app's string resources, for
 * display on the call screen.
 */
package com.renvitor.sinch;

import android.content.Context;

import com.renvitor.R;
import com.sinch.android.rtc.calling.CallState;

public class SinchUtils {

    public static String getSinchStatusToString(Context context, CallState callState) {
        String exitState;
        switch (callState) {
            case ENDED:
                exitState = context.getString(R.string.sinch_call_state_ended);
                break;
            case INITIATING:
                exitState = context.getString(R.string.sinch_call_state_initiating);
                break;
            case ESTABLISHED:
                exitState = context.getString(R.string.sinch_call_state_established);
                break;
            case PROGRESSING:
                exitState = context.getString(R.string.sinch_call_state_progressing);
                break;
            case TRANSFERRING:
                exitState = context.getString(R.string.sinch_call_state_transferring);
                break;
            // Any state not matched above yields an empty string, so callers set a blank label
            // instead of getting null.
            default:
                exitState = "";
                break;
        }
        return exitState;
    }
}
