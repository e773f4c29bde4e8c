package com.renvitor.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Model class for update user status
 */
public class RequestUpdateUserStatus implements Serializable {

    /**
     * Only status is exposed for serialization; userStatus is kept alongside it.
     */
    @Expose
    private String status;
    private UserStatus userStatus;

    public RequestUpdateUserStatus() {
        // empty constructor
    }

    public RequestUpdateUserStatus(final UserStatus userStatus) {
        setUserStatus(userStatus);
    }

    /**
     * Get user status from the status string
     *
     * @return {@link UserStatus}
     */
    public UserStatus getUserStatus() {
        // Null, empty or unknown status strings resolve to BUSY, never null.
        if (status != null && !status.isEmpty()) {
            for (final UserStatus value : UserStatus.values()) {
                if (value.getStatus().equalsIgnoreCase(status)) {
                    return value;
                }
            }
        }

        return UserStatus.BUSY; // always return valid value
    }

    /**
     * Keeps both fields in step; a null status throws on getStatus.
     */
    public void setUserStatus(UserStatus status) {
        this.userStatus = status;
        this.status = status.getStatus();
    }
}
