/*
 * Stand-in for Google Play services' GoogleSignInOptions: the scopes a Google sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    /** Signs in for the user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new LinkedHashSet<>(Arrays.asList("openid", "profile")));

    private final Set<String> mScopes;

    private GoogleSignInOptions(Set<String> scopes) {
        mScopes = scopes;
    }

    public Scope[] getScopeArray() {
        Scope[] scopes = new Scope[mScopes.size()];
        int i = 0;
        for (String scope : mScopes) {
            scopes[i++] = new Scope(scope);
        }
        return scopes;
    }

    /**
     * The Play services builder can also request an ID token or a server auth code; this one only
     * adds email and profile.
     */
    public static final class Builder {

        private final Set<String> mScopes;

        public Builder(GoogleSignInOptions options) {
            mScopes = new LinkedHashSet<>(options.mScopes);
        }

        public Builder requestEmail() {
            mScopes.add("email");
            return this;
        }

        public Builder requestProfile() {
            mScopes.add("profile");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(mScopes));
        }
    }
}
