/*
 * Stand-in for Google Play services' ConnectionResult: a failed connection. The stand-in client
 * never fails, and a failure has no resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public boolean hasResolution() {
        return false;
    }

    /**
     * Starts the resolution of the failure; without one, does nothing.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
