package com.renvitor.model;

import java.io.Serializable;

/**
 * The type of a user account; the lowercase value is the "role" sent to and read from the server.
 */
public enum UserType implements Serializable {
    PATIENT("patient"),
    DOCTOR("doctor");

    private String type;

    UserType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
