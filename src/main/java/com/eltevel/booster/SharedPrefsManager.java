/*
 * Wraps the app's default SharedPreferences in static typed getters and setters, so any class can
 * read or write settings without holding a Context. init must run before any other call, because
 * every method uses the static fields it sets, and a later call to init replaces them. Each setter
 * stores values through one shared Editor and calls apply, which updates memory at once and writes
 * to disk in the background. Each getter logs the key and its default value at info level before
 * reading.
 */
package com.eltevel.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SharedPrefsManager {

    static private SharedPreferences prefs;
    static private SharedPreferences.Editor prefsEdit;

    public static void init(Context ctx){
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefsEdit = prefs.edit();
    }

    public static void putString(String prefKey, String prefValue){
        prefsEdit.putString(prefKey,prefValue);
        prefsEdit.apply();
    }

    public static String getString(String prefKey, String defValue){
        Log.i(prefKey,defValue);
        return prefs.getString(prefKey,defValue);
    }

    public static void putBoolean(String prefKey, Boolean prefValue){
        prefsEdit.putBoolean(prefKey,prefValue);
        prefsEdit.apply();
    }

    public static Boolean getBoolean(String prefKey, Boolean defValue){
        Log.i(prefKey,defValue.toString());
        return prefs.getBoolean(prefKey,defValue);
    }

    public static void putInt(String prefKey, int prefValue){
        prefsEdit.putInt(prefKey,prefValue);
        prefsEdit.apply();
    }

    public static int getInt(String prefKey, int defValue){
        Log.i(prefKey,String.valueOf(defValue));
        return prefs.getInt(prefKey,defValue);
    }

    public static void putLong(String prefKey, long prefValue){
        prefsEdit.putLong(prefKey,prefValue);
        prefsEdit.apply();
    }

    public static long getLong(String prefKey, long defValue){
        Log.i(prefKey,String.valueOf(defValue));
        return prefs.getLong(prefKey,defValue);
    }

}
