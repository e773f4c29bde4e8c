package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A patient or a doctor, as the server returns it. The password is never read from the server:
 * the app keeps the one the user typed, so it is not exposed to the API's Gson.
 */
public class User implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("img")
    @Expose
    private String img;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("role")
    @Expose
    private String role;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("facebook_id")
    @Expose
    private String facebookId;

    @SerializedName("google_id")
    @Expose
    private String googleId;

    @SerializedName("customer_id")
    @Expose
    private String customerId;

    @SerializedName("specialities")
    @Expose
    private List<Specialty> specialities;

    private String password;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getImg() {
        return img;
    }

    public boolean hasPicture() {
        return img != null && !img.isEmpty();
    }

    public String getPhone() {
        return phone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Matching is case-insensitive; an unknown or missing role gives null.
     */
    public UserType getUserType() {
        for (final UserType value : UserType.values()) {
            if (value.getType().equalsIgnoreCase(role)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Anything but "available" reads as BUSY.
     */
    public UserStatus getUserStatus() {
        return UserStatus.AVAILABLE.getStatus().equalsIgnoreCase(status) ? UserStatus.AVAILABLE : UserStatus.BUSY;
    }

    /**
     * Every speciality name, with the parent's name before a subspeciality's, joined by spaces;
     * used to search.
     */
    public String getSpecialtiesString() {
        String text = "";
        if (specialities != null) {
            for (Specialty specialty : specialities) {
                if (specialty.getParent() != null) {
                    text += specialty.getParent().getName() + " ";
                }
                text += specialty.getName() + " ";
            }
        }
        return text.trim();
    }

    /**
     * Speciality names joined by ", " for display, e.g. "Cardiology, Pediatrics".
     */
    public String getSpecialtiesFormatted() {
        String text = "";
        if (specialities != null) {
            for (Specialty specialty : specialities) {
                text += (text.isEmpty() ? "" : ", ") + specialty.getName();
            }
        }
        return text;
    }

    public List<Specialty> getSpecialities() {
        return specialities;
    }

    @Override
    public String toString() {
        return (name != null ? name : "") + (lastname != null ? " " + lastname : "");
    }
}
