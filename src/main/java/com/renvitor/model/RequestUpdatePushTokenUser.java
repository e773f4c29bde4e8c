/*
 * Wraps a push notification token for an update request, written by Gson under the JSON key
 * gcm_token.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class that will update push notification token
 */
public class RequestUpdatePushTokenUser implements Serializable {

    @Expose
    @SerializedName("gcm_token")
    private String gcmToken;

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public String getGcmToken() {
        return gcmToken;
    }
}
