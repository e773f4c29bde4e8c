// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc;

import java.util.Map;

/**
 * Tells push data meant for the calling client apart from the app's own pushes.
 */
public class SinchHelpers {

    /** True when the data carries the key {@code "sinch"} (a waiting call's id). */
    public static boolean isSinchPushPayload(Map<String, String> payload) {
        return payload != null && payload.containsKey(Sinch.PUSH_KEY);
    }
}
