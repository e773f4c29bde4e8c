package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A doctor's price for one appointment; the same object is sent back to pay it.
 */
public class Price implements Serializable {

    @SerializedName("price")
    @Expose
    private Integer price;

    @SerializedName("currency")
    @Expose
    private String currency;

    public Integer getPrice() {
        return price;
    }
}
