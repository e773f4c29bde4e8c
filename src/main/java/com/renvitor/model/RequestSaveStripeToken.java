package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class that sends a Stripe card token to subscribe the user's payment method
 */
public class RequestSaveStripeToken implements Serializable {

    @SerializedName("stripe_token")
    @Expose
    private String stripeToken;

    public RequestSaveStripeToken(final String stripeToken) {
        this.stripeToken = stripeToken;
    }
}
