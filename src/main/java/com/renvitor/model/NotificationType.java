package com.renvitor.model;

import java.io.Serializable;

/**
 * Kinds of push notification; Notification matches the lowercase value case-insensitively.
 */
public enum NotificationType implements Serializable {
    APPOINTMENT("appointment"),
    CONTACT("contact"),
    OTHER("other");

    private String type;

    NotificationType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
