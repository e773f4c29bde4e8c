package com.renvitor.managers;

import com.renvitor.model.Specialty;

import java.util.List;

/**
 * In-memory list of the specialities fetched from the server, shared by the screens that need it.
 */
public class SpecialitiesManager {

    private static SpecialitiesManager INSTANCE;

    private List<Specialty> specialities;

    public static synchronized SpecialitiesManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpecialitiesManager();
        }
        return INSTANCE;
    }

    /**
     * Null until setSpecialities has run.
     */
    public List<Specialty> getSpecialities() {
        return specialities;
    }

    public void setSpecialities(List<Specialty> specialities) {
        this.specialities = specialities;
    }
}
