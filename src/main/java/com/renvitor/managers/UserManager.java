package com.renvitor.managers;

import android.content.Context;

import com.renvitor.model.User;
import com.google.gson.Gson;
import com.utilities.util.PreferencesUtils;

/**
 * Holds the signed-in user. The user is kept in preferences as JSON written with a plain Gson, so
 * the password the app keeps locally (a field the API's Gson never writes) survives too. Every read
 * goes to the preferences, so the stored copy is the only one.
 */
public class UserManager {

    private static final String PREFS_FILE = "CMDPreferences";
    private static final String KEY_USER = "keyUser";

    private static UserManager INSTANCE;

    private Context mContext;

    private UserManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The instance keeps the application context of the latest caller.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UserManager(context);
        } else {
            INSTANCE.mContext = context.getApplicationContext();
        }
        return INSTANCE;
    }

    /**
     * Returns the stored user, or null when nobody is signed in.
     */
    public User getUser() {
        String json = PreferencesUtils.getStringPrefrences(mContext, KEY_USER, PREFS_FILE);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, User.class);
    }

    public void setUser(User user) {
        PreferencesUtils.setStringPrefrences(mContext, KEY_USER, new Gson().toJson(user), PREFS_FILE);
    }

    public boolean isLogged() {
        return getUser() != null;
    }

    /**
     * Forgets the stored user.
     */
    public void resetUser(Context context) {
        PreferencesUtils.setStringPrefrences(context, KEY_USER, "", PREFS_FILE);
    }
}
