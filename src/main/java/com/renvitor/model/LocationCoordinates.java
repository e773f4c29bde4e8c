package com.renvitor.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Latitude and longitude of a location.
 */
public class LocationCoordinates implements Serializable {

    @Expose
    private Double lat;

    @Expose
    private Double lng;
}
