/*
 * Request body holding one appointment status as the enum's string value.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Model class for update an appointment status
 */
public class RequestUpdateAppointmentStatus implements Serializable {

    @Expose
    private String status;

    public RequestUpdateAppointmentStatus(final AppointmentStatus status) {
        // The enum is read at once, so a null status throws NullPointerException here.
        this.status = status.getStatus();
    }
}
