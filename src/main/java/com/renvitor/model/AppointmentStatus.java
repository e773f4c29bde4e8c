package com.renvitor.model;

import java.io.Serializable;

/**
 * The enum with the status which an appointment can be
 */
public enum AppointmentStatus implements Serializable {
    /**
     * Lowercase values are the wire form; Notification matches them case-insensitively against the
     * server status.
     */
    PENDING("pending"),
    ACCEPTED("accepted"),
    REJECTED("rejected"),
    PAID("paid"),
    UNPAID("unpaid"),
    CLOSED("closed");

    private String status;

    AppointmentStatus(final String type) {
        this.status = type;
    }

    public String getStatus() {
        return this.status;
    }
}
