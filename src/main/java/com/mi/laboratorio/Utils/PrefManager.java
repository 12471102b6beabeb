/*
 * Wraps one SharedPreferences file for reading and writing strings by key. Each instance opens the
 * file through the activity it is given.
 */
package com.mi.laboratorio.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's default shared preferences (the file PreferenceManager.getDefaultSharedPreferences
 * uses).
 */
public class PrefManager {

    public SharedPreferences preferences;

    public PrefManager(Activity activity) {
        // The name packageName + "_preferences" with MODE_PRIVATE is the default preferences file,
        // so code that reads the defaults sees these values.
        preferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
