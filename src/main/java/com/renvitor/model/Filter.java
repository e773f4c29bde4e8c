/*
 * Carries the criteria for filtering a list: a specialty, a subspecialty, a user status and a
 * city. They are set through the constructor or the setters and read back unchanged.
 */
package com.renvitor.model;

import java.io.Serializable;

/**
 * Model class for a filter - filtering items in a list
 */
public class Filter implements Serializable {

    /**
     * Both specialty levels share the Specialty type, so which level a value belongs to is fixed
     * only by the field it is stored in.
     */
    private Specialty speciality;
    private Specialty subspeciality;
    private UserStatus status;
    private String city;

    /**
     * No argument is checked, so any of the four criteria may be held as null and must be handled
     * as such by readers.
     */
    public Filter(final Specialty speciality, final Specialty subspeciality, final UserStatus status, final String city) {
        this.speciality = speciality;
        this.subspeciality = subspeciality;
        this.status = status;
        this.city = city;
    }

    public Specialty getSpeciality() {
        return speciality;
    }

    public void setSpeciality(final Specialty speciality) {
        this.speciality = speciality;
    }

    public Specialty getSubspeciality() {
        return subspeciality;
    }

    public void setSubspeciality(final Specialty subspeciality) {
        this.subspeciality = subspeciality;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(final UserStatus status) {
        this.status = status;
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }
}
