/*
 * Two user availability states, each mapped to the lowercase string that getStatus returns.
 */
package com.renvitor.model;

import java.io.Serializable;

public enum UserStatus implements Serializable{
    AVAILABLE("available"),
    BUSY("busy")
    ;

    private String status;

    UserStatus(String type) {
        this.status = type;
    }

    public String getStatus() {
        return status;
    }
}
