/*
 * Models a place as up to five named levels, a zip code and a coordinates object, mapped from the
 * JSON keys L1 to L5 and zip_code. toString builds a display name from levels L3, L2 and L1 only,
 * while L4, L5, zip code and coordinates are reached through their getters.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class for L1..L5
 */
public class Location implements Serializable {

    @SerializedName("L3")
    @Expose
    private String l3;

    @SerializedName("L2")
    @Expose
    private String l2;

    @SerializedName("L1")
    @Expose
    private String l1;

    /**
     * Starts as a new LocationCoordinates, so getCoords is non-null unless setCoords or parsed
     * JSON replaces it. Its JSON key is the field name coords.
     */
    @Expose
    private LocationCoordinates coords = new LocationCoordinates();

    @SerializedName("L4")
    @Expose
    private String l4;

    @SerializedName("L5")
    @Expose
    private String l5;

    @SerializedName("zip_code")
    @Expose
    private String zipCode;

    @Override
    public String toString() {
        // Joins the non-null levels in the order L3, L2, L1, with a comma and space only between
        // parts. For example, l3 "A", l2 null and l1 "C" gives "A, C", and all null gives an empty
        // string.
        String name = "";

        if (l3 != null) {
            name += l3;
        }
        if (l2 != null) {
            name += (name.isEmpty() ? "" : ", ") + l2;
        }
        if (l1 != null) {
            name += (name.isEmpty() ? "" : ", ") + l1;
        }

        return name;
    }

    public String getL3() {
        return l3;
    }

    public void setL3(String l3) {
        this.l3 = l3;
    }

    public String getL2() {
        return l2;
    }

    public void setL2(String l2) {
        this.l2 = l2;
    }

    public String getL1() {
        return l1;
    }

    public void setL1(String l1) {
        this.l1 = l1;
    }

    public String getL4() {
        return l4;
    }

    public void setL4(String l4) {
        this.l4 = l4;
    }

    public String getL5() {
        return l5;
    }

    public void setL5(String l5) {
        this.l5 = l5;
    }

    public LocationCoordinates getCoords() {
        return coords;
    }

    public void setCoords(LocationCoordinates coords) {
        this.coords = coords;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
