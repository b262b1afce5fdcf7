/*
 * Wraps the default SharedPreferences of the given context with typed setters and getters for
 * boolean, int, long and String values keyed by name. One editor is created in the constructor and
 * reused by every setter. Each setter puts its value and then calls apply.
 */
package com.eltevel.booster.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataManager {

    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    public Context context;

    public DataManager(Context context) {
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }

    public void setBoolean(String nameKey, boolean value) {
        prefsEditor.putBoolean(nameKey, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get returns the new value.
        prefsEditor.apply();
    }

    public boolean getBoolean(String nameKey, boolean defaultValue) {
        return prefs.getBoolean(nameKey, defaultValue);
    }

    public void setInteger(String nameKey, int value) {
        prefsEditor.putInt(nameKey, value);
        prefsEditor.apply();
    }

    public int getInteger(String nameKey, int defaultValue) {
        return prefs.getInt(nameKey, defaultValue);
    }

    public void setLong(String nameKey, long value) {
        prefsEditor.putLong(nameKey, value);
        prefsEditor.apply();
    }

    public long getLong(String nameKey, long defaultValue) {
        return prefs.getLong(nameKey, defaultValue);
    }

    public void setString(String nameKey, String value) {
        prefsEditor.putString(nameKey, value);
        prefsEditor.apply();
    }

    public String getString(String nameKey, String defaultValue) {
        return prefs.getString(nameKey, defaultValue);
    }
}
