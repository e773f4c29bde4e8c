package com.renvitor.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Model class for update a contact status
 */
public class RequestUpdateContactStatus implements Serializable {

    @Expose
    private String status;

    public RequestUpdateContactStatus(final ContactStatus status) {
        this.status = status.getStatus();
    }
}
