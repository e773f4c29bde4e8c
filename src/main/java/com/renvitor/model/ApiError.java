/*
 * Holds an API error reply, made of a message and a list of error entries.
 */
package com.renvitor.model;

import java.util.List;

/**
 * Model class fo API ERROR
 */
public class ApiError {

    private String message;
    private List<Error> errors;

    public String getMessage() {
        return message;
    }

    public List<Error> getErrors() {
        return errors;
    }

    /**
     * Only the first entry's code counts, and a null or empty list gives an empty string rather
     * than null.
     */
    public String getCode() {
        return errors != null && !errors.isEmpty() ? errors.get(0).code : "";
    }
}
