/*
 * Stand-in for Stripe's Stripe client (card tokens). Billing cannot be had here: every card is
 * declined unless code among the tests calls setAcceptCards(true); then a token "tok_" + a random
 * id is made. The callback is posted to the main looper.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {

    private static volatile boolean sAcceptCards = false;

    public Stripe(Context context) {
    }

    /**
     * For code among the tests only: whether cards are accepted (false by default).
     */
    public static void setAcceptCards(boolean acceptCards) {
        sAcceptCards = acceptCards;
    }

    public void createToken(Card card, final TokenCallback callback) {
        final boolean accept = sAcceptCards;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accept) {
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
                } else {
                    callback.onError(new Exception("Your card was declined."));
                }
            }
        });
    }
}
