/*
 * Helpers for Android runtime permissions and location settings. The checks return true below API
 * 23, where permissions are granted at install, and otherwise ask the platform. Request methods
 * pass one of the codes defined here, and the platform hands it back to the activity's or
 * fragment's result callback so the caller can tell which request answered. Other helpers open
 * this app's details screen in system settings, where the user can grant permissions, or the
 * location settings screen, optionally behind a confirm dialog.
 */
package com.norribex.meterboxprobes.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionUtil {

    public static final int VERSION_CODES_M = 23; // Android 6

    /**
     * Request codes must be distinct within one result handler so results can be told apart.
     * REQUEST_GPS_PERMISSION is also the code for the location settings screen opened by
     * requestOpenGps.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1;
    public static final int REQUEST_CAMERA_PERMISSION = 2;
    public static final int REQUEST_GPS_PERMISSION = 3;
    public static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 4;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 5;
    public static final int REQUEST_READ_PHONE_STATE_PERMISSION = 6;
    public static final int REQUEST_WRITE_AND_READ_STORAGE_PERMISSION = 7;
    public static final int REQUEST_CONTACTS_PERMISSION = 8; // contacts
    public static final int REQUEST_PDF_READ_EXTERNAL_STORAGE_PERMISSION = 9; // pdf
    public static final int REQUEST_PDF_WRITE_EXTERNAL_STORAGE_PERMISSION = 10; // pdf

    /**
     * Returns the app's targetSdkVersion, or 0 if the package manager cannot find this package; 0
     * sends selfPermissionGranted down its older-target branch.
     */
    private static int getTargetVersion(Context context) {
        int targetVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetVersion;
    }

    /**
     * Example: on an API 26 device, an app targeting 22 takes the PermissionChecker branch. On an
     * API 22 device the result is true without any check.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= VERSION_CODES_M) {
            if (getTargetVersion(context) >= VERSION_CODES_M) {
                // targetSdkVersion >= Android M, we can
                // use ContextCompat#checkSelfPermission
                result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }

        return result;
    }

    /**
     * Delegates to ActivityCompat, which returns false below API 23.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Shows a message with two buttons. Positive opens this app's details page in system settings;
     * negative only closes the dialog. The three ints are string resource ids.
     */
    public static void shouldShowRequestAlert(final Context mContext, int stringId, int positive, int negative) {
        new AlertDialog.Builder(mContext).setMessage(stringId).setPositiveButton(positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // This action string equals Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        // and the package URI picks this app.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        mContext.startActivity(intent);
                    }
                }).setNegativeButton(negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    public static void requestActivityPermission(Activity activity, String[] permission,
                                                 int requestCode) {
        // The outcome arrives in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    public static void requestFragmentPermission(Fragment fragment, String[] permission,
                                                 int requestCode) {
        // Requesting through the support Fragment returns the result to that fragment's own
        // onRequestPermissionsResult.
        fragment.requestPermissions(permission, requestCode);
    }

    /**
     * Checks CAMERA with ContextCompat only; unlike selfPermissionGranted, it does not look at the
     * target version.
     */
    public static boolean isCameraPermisson(Context context) {
        if (Build.VERSION.SDK_INT >= VERSION_CODES_M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
        }
        return true;
    }

    /**
     * Checks ACCESS_COARSE_LOCATION only, with the same version rule as the camera check.
     */
    public static boolean isLoctionPermisson(Context context) {
        if (Build.VERSION.SDK_INT >= VERSION_CODES_M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
        }
        return true;
    }

    /**
     * Reports whether the GPS provider is switched on, not whether the app may use it.
     */
    public static boolean isGpsProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isReadPhoneState(Context context) {
        if (Build.VERSION.SDK_INT >= VERSION_CODES_M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
        }
        return true;
    }

    public static void requestReadPhoneState(Context context) {

    }

    /**
     * Opens the same app details screen as the alert's positive button, without asking first.
     */
    public static void requestAppPermission(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void requestOpenGps(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Returns to the activity's onActivityResult with requestCode 3 when the user leaves the
        // settings screen.
        activity.startActivityForResult(intent, PermissionUtil.REQUEST_GPS_PERMISSION);
    }

    /**
     * Same dialog shape as shouldShowRequestAlert, but the positive button opens location settings
     * through requestOpenGps, so its result reaches this activity.
     */
    public static void requestOpenGpsAlert(final Activity activity, int stringId, int positive, int negative) {
        new AlertDialog.Builder(activity).setMessage(stringId).setPositiveButton(positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestOpenGps(activity);
                    }
                }).setNegativeButton(negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

}
