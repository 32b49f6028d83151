/*
 * Wraps one private SharedPreferences file named by the caller. Writes use apply, so they return
 * at once and reach disk in the background, while later reads in the process already see them.
 */
package com.home.projection.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store kept in one preferences file.
 */
public class PreferenceHelper {
    private SharedPreferences prefs;

    public PreferenceHelper(Context context, String file) {
        prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * An absent key reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void clear() {
        // Removes every key, but only in this helper's file.
        prefs.edit().clear().apply();
    }
}
