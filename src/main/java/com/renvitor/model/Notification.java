/*
 * Holds a server notification about an appointment or a contact: the sender's image and name, raw
 * type and status strings, and the related record's id. getType maps the raw type to
 * NotificationType, defaulting to OTHER. getStatus uses that result to pick which status enum to
 * match the raw status against.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This model represent a notification
 * {
 * "img": ...,
 * "name": ...,
 * "lastname": ...,
 * "type":"appointment/contact",
 * "status":"ACCEPTED/REJECTED",
 * "appointment_id": ...,
 * "contact_id": ...,
 * }
 */
public class Notification implements Serializable {

    @SerializedName("img")
    @Expose
    private String img;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("appointment_id")
    @Expose
    private String appointmentId;

    @SerializedName("contact_id")
    @Expose
    private String contactId;

    /**
     * Get appointment or contact status
     *
     * @return {@link AppointmentStatus} or {@link ContactStatus}, or null if none matches
     */
    public Object getStatus() {
        // For APPOINTMENT the string is matched against AppointmentStatus, ignoring case. An
        // unknown string falls through to the CONTACT check, which does not apply, and ends at
        // null.
        if (getType() == NotificationType.APPOINTMENT) {
            if (status != null && !status.isEmpty()) {
                for (final AppointmentStatus value : AppointmentStatus.values()) {
                    if (value.getStatus().equalsIgnoreCase(status)) {
                        return value;
                    }
                }
            }
        }

        // For CONTACT the string is matched against ContactStatus, so "pending" gives
        // ContactStatus.PENDING here but AppointmentStatus.PENDING above.
        if (getType() == NotificationType.CONTACT) {
            if (status != null && !status.isEmpty()) {
                for (final ContactStatus value : ContactStatus.values()) {
                    if (value.getStatus().equalsIgnoreCase(status)) {
                        return value;
                    }
                }
            }
        }

        // Reached for OTHER or any other type, and for a null, empty or unrecognised status.
        // Callers must check for null and cast according to getType.
        return null;
    }

    public String getImg() {
        return img;
    }

    public String getLastname() {
        return lastname;
    }

    public String getName() {
        return name;
    }

    public NotificationType getType() {
        // Compares against each NotificationType value, ignoring case. A null, empty or unknown
        // type yields OTHER.
        if (type != null && !type.isEmpty()) {
            for (final NotificationType value : NotificationType.values()) {
                if (value.getType().equalsIgnoreCase(type)) {
                    return value;
                }
            }
        }

        return NotificationType.OTHER;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getContactId() {
        return contactId;
    }
}
