/*
 * Maps one appointment from the server's JSON through Gson, with the doctor and patient nested as
 * User objects and the chat as a list of CMDMessage. The status stays a raw string and becomes an
 * AppointmentStatus only when read, so an unexpected value does not stop parsing.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An appointment between a patient (user) and a doctor, with its chat messages.
 */
public class Appointment implements Serializable {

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

    @SerializedName("user")
    @Expose
    private User user;

    @SerializedName("messages")
    @Expose
    private List<CMDMessage> messages;

    @SerializedName("created_at")
    @Expose
    private Date createdAt;

    @SerializedName("updated_at")
    @Expose
    private Date updatedAt;

    public String getId() {
        return id;
    }

    /**
     * Matching is case-insensitive; an unknown or missing status gives null.
     */
    public AppointmentStatus getStatus() {
        // Each constant's string is compared with the stored one; equalsIgnoreCase returns false
        // for a null argument, so a missing status passes every value and ends at null.
        for (final AppointmentStatus value : AppointmentStatus.values()) {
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

    public User getUser() {
        return user;
    }

    public List<CMDMessage> getMessages() {
        return messages;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The last update as "dd/MM/yyyy", or "" when there is none.
     */
    public String getFormattedDate() {
        // A new formatter in the device locale is made on each call, and day and month are padded
        // to two digits.
        return updatedAt != null ? new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(updatedAt) : "";
    }
}
