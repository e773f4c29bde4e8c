/*
 * Static wrappers that read, write and clear single typed values in a named SharedPreferences
 * file. Each call looks the file up by PREFS_FILE_NAME in private mode, so reads only see writes
 * made under the same name. Every write uses commit, which saves to disk before it returns. When a
 * key is absent, getters return a fixed default: "" for strings, 0 for numbers, and false for
 * booleans unless the caller passes its own default.
 */
package com.utilities.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesUtils {

    /**
     * Removes every key in the file, including keys not written through this class.
     */
    public static void removeAllPrefrences(Context cntx, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public static void setStringPrefrences(Context cntx, String prefName, String Value, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(prefName, Value);
        editor.commit();
    }

    public static String getStringPrefrences(Context cntx, String prefName, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String Value = "";

        // The contains check makes an absent key return "" instead of the null default passed to
        // getString.
        if (settings.contains(prefName)) {
            Value = settings.getString(prefName, null);
        }

        return Value;
    }

    public static void setIntPrefrences(Context cntx, String prefName, int Value, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(prefName, Value);
        editor.commit();
    }

    /**
     * The stored value must be an int, because reading a key written with another type throws
     * ClassCastException.
     */
    public static int getIntPrefrences(Context cntx, String prefName, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(prefName, 0);
    }

    /**
     * Value is unboxed for putBoolean, so a null Boolean throws NullPointerException; the Float
     * and Long setters behave the same way.
     */
    public static void setBooleanPrefrences(Context cntx, String prefName, Boolean Value, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(prefName, Value);
        editor.commit();
    }

    public static boolean getBooleanPrefrences(Context cntx, String prefName, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(prefName, false);
    }

    /**
     * This overload lets the caller choose what is returned when the key is absent.
     */
    public static boolean getBooleanPrefrences(Context cntx, String prefName, boolean def, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(prefName, def);
    }

    public static void setFloatPrefrences(Context cntx, String prefName, Float Value, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putFloat(prefName, Value);
        editor.commit();
    }

    public static float getFloatPrefrences(Context cntx, String prefName, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(prefName, 0);
    }

    public static void setLongPrefrences(Context cntx, String prefName, Long Value, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong(prefName, Value);
        editor.commit();
    }

    public static long getLongPrefrences(Context cntx, String prefName, String PREFS_FILE_NAME) {
        SharedPreferences settings = cntx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // An absent key reads as 0, which cannot be told apart from a stored 0.
        return settings.getLong(prefName, 0);
    }
}
