package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Names the doctor of a new contact request or a new appointment.
 */
public class RequestAddDoctor implements Serializable {

    @SerializedName("doctor_id")
    @Expose
    private String doctorId;

    public RequestAddDoctor(final String doctorId) {
        this.doctorId = doctorId;
    }
}
