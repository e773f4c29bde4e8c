/*
 * Holds the patient search filters (status, specialty, subspecialty and city) in one shared
 * instance and copies them to and from a JSON string in a preferences file. Callers change the
 * fields through the setters. saveCurrentStatus writes all four fields as one Filter, and
 * restoreStatus reads them back into the instance. reset clears only memory. getSpecialityId picks
 * the single specialty id that a search uses.
 */
package com.renvitor.patients.manager;

import android.content.Context;

import com.renvitor.model.Filter;
import com.renvitor.model.Specialty;
import com.renvitor.model.UserStatus;
import com.google.gson.Gson;
import com.utilities.util.PreferencesUtils;

public class FiltersManager {

    /**
     * getInstance creates this lazily, locking only when it is still null. The constructor is
     * public, so instances made directly keep their own separate filters.
     */
    private static FiltersManager INSTANCE;
    private UserStatus status;
    private Specialty speciality;
    private Specialty subspeciality;
    private String city;

    private final static String PREFS_FILE = "cmdpreferences";
    private static final String PREF_FILTERS = "filters";

    public FiltersManager() {
    }

    public static FiltersManager getInstance() {
        if (INSTANCE == null) {
            synchronized (FiltersManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FiltersManager();
                }
            }
        }

        return INSTANCE;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    public Specialty getSpeciality() {
        return speciality;
    }

    public void setSpeciality(Specialty speciality) {
        this.speciality = speciality;
    }

    public Specialty getSubspeciality() {
        return subspeciality;
    }

    public void setSubspeciality(Specialty subspeciality) {
        this.subspeciality = subspeciality;
    }

    /**
     * Only the in-memory fields are cleared. The saved JSON stays until saveCurrentStatus
     * overwrites it.
     */
    public void reset(){
        subspeciality = null;
        speciality = null;
        city = null;
        status = null;
    }

    /**
     * Saves current search filters status
     * @param context
     */
    public void saveCurrentStatus(Context context) {
        Gson gson = new Gson();
        // All four fields are written together each time, so a field that is null now also
        // replaces whatever value was saved before.
        PreferencesUtils.setStringPrefrences(context, PREF_FILTERS, gson.toJson(new Filter(speciality, subspeciality, status, city)), PREFS_FILE);
    }


    public void restoreStatus(Context context) {

        Gson gson = new Gson();
        String json = PreferencesUtils.getStringPrefrences(context, PREF_FILTERS, PREFS_FILE);
        // When nothing is saved, the fields stay as they are. A parse failure, or a null result
        // from Gson, throws before the first assignment and is swallowed by the catch, so the
        // current fields also stay unchanged.
        if (json != null) {

            try {
                Filter filter = gson.fromJson(json, Filter.class);
                speciality = filter.getSpeciality();
                subspeciality =  filter.getSubspeciality();
                city =  filter.getCity();
                status =  filter.getStatus();
            } catch (Exception ex) {
            }
        }
    }


    public String getSpecialityId() {
        String specialityId = null;

        // The subspecialty takes precedence. With speciality id "a" and subspecialty id "b" the
        // result is "b". With only the speciality set, it is "a". With neither set, it is null.
        if (subspeciality != null) {
            specialityId = subspeciality.getId();
        } else if (speciality != null) {
            specialityId = speciality.getId();
        }

        return specialityId;
    }

}
