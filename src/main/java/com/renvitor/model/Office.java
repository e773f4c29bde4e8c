/*
 * Gson-mapped office from the server's offices list; the name is the only field with a getter, and
 * the numeric id stays unread.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A doctor's office (facility).
 */
public class Office implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
