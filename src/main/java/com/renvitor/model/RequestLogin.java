/*
 * Request body for email sign-in: the constructor fixes both values, and Gson writes them as the
 * JSON keys "email" and "password".
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for login by email and password
 */
public class RequestLogin {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    public RequestLogin(final String email, final String password) {
        this.email = email;
        this.password = password;
    }
}
