/*
 * Stand-in for Google Play services' SignInButton: a plain button labelled "Sign in with Google", so layouts
 * can inflate it; its scopes are only kept.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public final class SignInButton extends Button {

    private Scope[] mScopes;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    public void setScopes(Scope[] scopes) {
        mScopes = scopes;
    }
}
