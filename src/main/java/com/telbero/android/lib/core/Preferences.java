/*
 * Stores named boolean flags in the private "preferences" file. apply writes in the background, so
 * setFlag returns before the value reaches disk.
 */
package com.telbero.android.lib.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags, kept in SharedPreferences.
 */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void setFlag(String name, boolean value) {
        prefs.edit().putBoolean(name, value).apply();
    }
}
