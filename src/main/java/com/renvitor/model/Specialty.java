/*
 * Gson-mapped node of the speciality tree, linked up by parent and down by childs; User joins
 * these names for search and display.
 */
package com.renvitor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A medical speciality. A subspeciality carries its parent; a top-level one lists its children.
 */
public class Specialty implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Null for a top-level speciality; User.getSpecialtiesString then adds only this speciality's
     * own name.
     */
    @SerializedName("parent")
    @Expose
    private Specialty parent;

    @SerializedName("childs")
    @Expose
    private List<Specialty> childs;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Specialty getParent() {
        return parent;
    }

    public List<Specialty> getChilds() {
        return childs;
    }
}
