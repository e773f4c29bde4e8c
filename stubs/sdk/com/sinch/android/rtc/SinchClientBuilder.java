// Stands in for the Sinch SDK (calling and messaging): own code written from the app's calls.
package com.sinch.android.rtc;

/**
 * Builds a client: {@code Sinch.getSinchClientBuilder().userId(id).build()}.
 */
public class SinchClientBuilder {

    private String mUserId;

    SinchClientBuilder() {
    }

    public SinchClientBuilder userId(String userId) {
        mUserId = userId;
        return this;
    }

    public SinchClient build() {
        return Sinch.newClient(mUserId);
    }
}
