package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the doctors directory and how many results remain after it.
 */
public class ResponseDoctors implements Serializable {

    @SerializedName("doctors")
    @Expose
    private List<User> doctors;

    @SerializedName("next_page_results")
    @Expose
    private int nextPageResults;

    public List<User> getDoctors() {
        return doctors;
    }

    public int getNext_page_results() {
        return nextPageResults;
    }
}
