/*
 * Stand-in for Google Play services' GoogleAuthUtil: the OAuth token of a signed-in account is
 * "google-token:" + its email, which the stub backend takes as that account's identity.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String email, String scope)
            throws IOException, GoogleAuthException {
        return "google-token:" + email;
    }
}
