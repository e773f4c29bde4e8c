/*
 * Maps one contact request from the server's JSON through Gson, with the doctor nested as a User.
 * As in Appointment, the raw status string is kept and resolved to a ContactStatus on each read.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A patient's contact request to a doctor, and its status.
 */
public class Contact implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("doctor_id")
    @Expose
    private String doctorId;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("doctor")
    @Expose
    private User doctor;

    public String getId() {
        return id;
    }

    /**
     * Matching is case-insensitive; an unknown or missing status gives null.
     */
    public ContactStatus getStatus() {
        // Linear scan of the enum constants; a null status never matches because
        // equalsIgnoreCase(null) is false.
        for (final ContactStatus value : ContactStatus.values()) {
            if (value.getStatus().equalsIgnoreCase(status)) {
                return value;
            }
        }
        return null;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public User getDoctor() {
        return doctor;
    }
}
