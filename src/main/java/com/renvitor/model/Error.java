package com.renvitor.model;

/**
 * Model class for MSG from API
 */
public class Error {
    /**
     * Only code is read elsewhere, through ApiError.getCode on the first error.
     */
    String code;
    String desc;
}
