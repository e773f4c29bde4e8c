/*
 * Stand-in for Stripe's TokenCallback: the outcome of a card token request.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
