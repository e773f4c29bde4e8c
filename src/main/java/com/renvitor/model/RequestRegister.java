/*
 * Builds the body of a registration request for email, Facebook or Google sign-up, serialized by
 * Gson under the annotated JSON keys. One constructor fills the email profile fields and the other
 * stores a single social token. Each takes a UserType whose getType string goes into role. Setters
 * adjust fields afterwards, and setUserType replaces role the same way.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for register a user by email, fb or google
 */
public class RequestRegister {

    @SerializedName("name")
    @Expose
    String name;

    @SerializedName("lastname")
    @Expose
    String lastname;

    @SerializedName("img")
    @Expose
    String img;

    @SerializedName("email")
    @Expose
    String email;

    @SerializedName("password")
    @Expose
    String password;

    @SerializedName("fb_access_token")
    @Expose
    String fbAccessToken;

    @SerializedName("google_access_token")
    @Expose
    String googleAccessToken;

    /**
     * With no SerializedName, the JSON key is the field name role.
     */
    @Expose
    String role;

    @SerializedName("phone")
    @Expose
    private String phone;

    public RequestRegister() {
    }

    /**
     * Use for register by email
     *
     * @param name     user name
     * @param lastname user last name
     * @param email    user email
     * @param password user password
     * @param img      user img
     */
    public RequestRegister(final String name, final String lastname, final String email, final String password, final String img, final UserType role) {
        // Phone and both token fields are left unset by this constructor. Use setPhone to add a
        // phone number.
        this.lastname = lastname;
        this.name = name;
        // A null role throws NullPointerException here, so it must be supplied.
        this.role = role.getType();
        this.img = img;
        this.email = email;
        this.password = password;
    }

    /**
     * Use for register by Facebook or Google account registration
     *
     * @param token    token
     * @param facebook true, if token facebook
     */
    public RequestRegister(final String token, final boolean facebook, final UserType userType) {
        // Only one token field is filled: true stores it as fbAccessToken, false as
        // googleAccessToken. The other token and all profile fields stay null.
        if (facebook) {
            this.fbAccessToken = token;
        } else {
            this.googleAccessToken = token;
        }

        // userType must be non-null, because getType is called on it.
        this.role = userType.getType();
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public String getGoogleAccessToken() {
        return googleAccessToken;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    /**
     * Stores only the type string, and no getter returns a UserType back.
     */
    public void setUserType(UserType userType) {
        this.role = userType.getType();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
