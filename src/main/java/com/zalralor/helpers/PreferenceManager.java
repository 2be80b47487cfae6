package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in its shared preferences.
 */
public class PreferenceManager {
    private static final String PREFS_NAME = "app_preferences";
    private static final PreferenceManager instance = new PreferenceManager();

    public static PreferenceManager get() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return The stored value, or 0 if none was stored
     */
    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }
}
