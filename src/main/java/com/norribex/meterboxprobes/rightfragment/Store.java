/*
 * Saves the chosen language code under the key "language" in the app's default SharedPreferences.
 * Reading it back returns an empty string when nothing has been saved.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Store {

    public static void setLanguageLocal(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("language", language);
        // commit writes before it returns, so a getLanguageLocal call made right afterwards sees
        // the new code.
        editor.commit();
    }

    public static String getLanguageLocal(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "");
    }
}
