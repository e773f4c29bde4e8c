package com.renvitor.utils;

import android.content.Context;

import com.renvitor.model.UserType;
import com.utilities.util.PreferencesUtils;

/**
 * The type of user this app is for; the application sets it at start.
 */
public class Settings {

    private static final String PREFS_FILE = "CMDPreferences";
    private static final String KEY_USER_TYPE = "keyUserType";

    public static void setUserType(Context context, UserType userType) {
        PreferencesUtils.setStringPrefrences(context, KEY_USER_TYPE, userType.getType(), PREFS_FILE);
    }

    /**
     * Returns null until setUserType has run.
     */
    public static UserType getUserType(Context context) {
        String type = PreferencesUtils.getStringPrefrences(context, KEY_USER_TYPE, PREFS_FILE);
        for (UserType value : UserType.values()) {
            if (value.getType().equals(type)) {
                return value;
            }
        }
        return null;
    }
}
