package me.weyye.hipermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HiPermission library (a dialog that asks for the app's runtime
 * permissions): no dialog of its own, it goes straight to the platform permission API.
 * Permissions already granted are reported through onGuarantee; the others are requested from
 * the activity, and onFinish is called when none is missing.
 */
public class HiPermission {
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Context context;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    /** The dialog's animation style: there is no dialog here, so it is not used. */
    public HiPermission animStyle(int style) {
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(context, PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(PERMISSIONS[i], i);
            } else {
                missing.add(PERMISSIONS[i]);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
