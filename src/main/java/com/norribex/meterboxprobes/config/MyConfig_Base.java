/*
 * Base for settings classes. A subclass calls Init once, then reads and writes typed values by key
 * in one private preferences file that all subclasses share.
 */
package com.norribex.meterboxprobes.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the settings of a config class in one SharedPreferences file.
 */
public class MyConfig_Base {
    private static final String PREFS_NAME = "meterbox_config";

    private SharedPreferences preferences;

    /**
     * Must run before any read or save, because preferences stays null until then. The application
     * context is used so that no activity is held.
     */
    public void Init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as 0.
     */
    protected int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    protected float readFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    protected void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    protected void saveFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }
}
