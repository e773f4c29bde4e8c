/*
 * Stand-in for Google Play services' GoogleSignInApi. The sign-in screen is the host's part: it is
 * asked for by the action below, and its result carries the chosen account's email in the extra
 * "authAccount".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "authAccount";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * @return a successful result when the intent names an account's email
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }
}
