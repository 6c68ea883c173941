package com.tjy.Tools;

/**
 * Stand-in for the outside logging helper com.tjy.Tools.log: only the call the app makes,
 * passed on to android.util.Log.
 */
public class log {
    private static final String TAG = "Tools";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg == null ? "null" : msg);
    }
}
