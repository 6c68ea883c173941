package com.bluetooth.ble.jni;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last connected device's name and address, kept in SharedPreferences so the next start can
 * reconnect it.
 */
public class MyBLEConfig {
    private static final String PREFS_NAME = "ble_config";
    private static final String LAST_NAME = "last_name";
    private static final String LAST_ADDRESS = "last_address";
    private static MyBLEConfig instance;

    private SharedPreferences preferences;

    public static synchronized MyBLEConfig getInstance() {
        if (instance == null) {
            instance = new MyBLEConfig();
        }
        return instance;
    }

    public void Init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Null until a device was saved. */
    public String getLastAddress() {
        return preferences.getString(LAST_ADDRESS, null);
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, null);
    }

    public void setLastDevice(String name, String address) {
        preferences.edit().putString(LAST_NAME, name).putString(LAST_ADDRESS, address).apply();
    }
}
