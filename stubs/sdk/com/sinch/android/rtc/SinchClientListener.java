// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc;

/**
 * Told on the main looper whether {@link SinchClient#start()} worked.
 */
public interface SinchClientListener {

    void onClientStarted(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);
}
