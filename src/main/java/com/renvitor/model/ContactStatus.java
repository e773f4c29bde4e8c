/*
 * Lists contact request states. Notification.getStatus matches its status string against
 * getStatus, ignoring case, when the notification type is CONTACT.
 */
package com.renvitor.model;

import java.io.Serializable;

/**
 * Contact status
 */
public enum ContactStatus implements  Serializable {
    PENDING("pending"),
    ACCEPTED("accepted"),
    REJECTED("rejected");

    private String status;

    ContactStatus(final String type) {
        this.status = type;
    }

    public String getStatus() {
        return this.status;
    }
}
