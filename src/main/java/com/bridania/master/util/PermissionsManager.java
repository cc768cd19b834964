/*
 * Tells whether the location permissions and location services are available, remembers which
 * permissions have been asked for, and turns a request's grant results into one of three
 * callbacks. A screen calls setPermissionsRequested when it asks, so that
 * hasPermissionBeenDeniedPermanently can later tell a first request from a blocked one. The screen
 * then passes the result to handleLocationPermissionsResults. The two dialog builders give the
 * user a way out when the answer is no: one opens the system location settings, the other reports
 * its buttons to an OnOptionSelectedCallback. The only stored state is one boolean per permission
 * in the permissions_prefs preferences.
 */
package com.bridania.master.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bridania.master.R;

import app.permission.dialog.PermissionAcceptListener;
import app.permission.dialog.PermissionCancelListener;

/**
 * The location permissions the app asks for, their state, and the dialogs that send the user to
 * turn location on. Screens request the permissions themselves and hand the result here.
 */
public class PermissionsManager {

    /**
     * This private preferences file holds the requested flags. Each key is KEY_REQUESTED_PREFIX
     * followed by the full permission name, such as
     * requested_android.permission.ACCESS_FINE_LOCATION.
     */
    public static final String PREFS_NAME = "permissions_prefs";
    public static final String KEY_REQUESTED_PREFIX = "requested_";

    /**
     * The choice made in a dialog made by createLocationDialog.
     */
    public interface OnOptionSelectedCallback {
        void onClickAccept();

        void onClickCancel();
    }

    /**
     * The outcome of a location permission request.
     */
    public interface OnLocationPermissionsResultsCallback {
        void onAccepted();

        void onDenied();

        void onCanceled();
    }

    /**
     * The permissions a screen asks for to use the device's location: fine and coarse.
     */
    public static String[] getRequestableLocationPermissions(Context context) {
        // Fine and coarse are asked for together because on Android 12 and later the user may
        // grant only the coarse one. A new array is made on every call.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * True when the precise location may be used.
     */
    public static boolean isLocationPermissionGranted(Context context) {
        // Only the fine permission counts here, so a user who granted only coarse gets false.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True when every permission of getRequestableLocationPermissions is granted.
     */
    public static boolean areLocationPermissionsGranted(Context context) {
        for (String permission : getRequestableLocationPermissions(context)) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the location may also be used while the app is in the background. Before Android
     * 10 that comes with the location permissions.
     */
    public static boolean isBackgroundLocationPermissionGranted(Context context) {
        // From Android 10 on, background location is a permission of its own, separate from fine
        // and coarse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return areLocationPermissionsGranted(context);
    }

    /**
     * True when the device's location is switched on (any provider).
     */
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service, the answer is false, as if location were off.
        if (locationManager == null) {
            return false;
        }
        // Either the GPS provider or the network provider being on is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks the user to switch location on; Settings opens the device's location settings.
     */
    public static Dialog createLocationServicesDialog(final Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.permissions_location_services_title)
                .setMessage(R.string.permissions_location_services_message)
                .setPositiveButton(R.string.permissions_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started on the dialog's context, which is an Activity because an
                        // AlertDialog needs one to be shown.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Tells the user that the location permission is off and must be turned on in the app's
     * settings; the choice goes to the callback.
     */
    public static Dialog createLocationDialog(Context context, OnOptionSelectedCallback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.permissions_location_title)
                .setMessage(R.string.permissions_location_message)
                .setPositiveButton(android.R.string.ok, new PermissionAcceptListener(callback))
                .setNegativeButton(android.R.string.cancel, new PermissionCancelListener(callback))
                .create();
    }

    /**
     * Records that these permissions have been asked for once.
     */
    public static void setPermissionsRequested(Context context, String[] permissions) {
        // apply writes to disk in the background, but reads made right after already see the new
        // values from the in-memory copy.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(KEY_REQUESTED_PREFIX + permission, true);
        }
        editor.apply();
    }

    /**
     * True when the permission was asked for before, is not granted, and the system no longer
     * shows the request ("don't ask again").
     */
    public static boolean hasPermissionBeenDeniedPermanently(Context context, String permission) {
        boolean requested = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_REQUESTED_PREFIX + permission, false);
        // A permission that was never requested has not been refused yet, and a granted one has
        // nothing to refuse.
        if (!requested || isGranted(context, permission)) {
            return false;
        }
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // "don't ask again", which is why the requested flag is checked first. Without an Activity
        // the rationale cannot be asked, so a requested but ungranted permission counts as
        // permanently denied.
        return !(context instanceof Activity) || !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }

    /**
     * Accepted when every location permission in the result is granted, canceled when the request
     * was interrupted (no results), denied otherwise.
     */
    public static void handleLocationPermissionsResults(Context context, String[] permissions, int[] grantResults, OnLocationPermissionsResultsCallback callback) {
        // The system returns empty results when the request dialog was dismissed or interrupted.
        if (grantResults.length == 0) {
            callback.onCanceled();
            return;
        }
        // Every result is checked, whatever permission it belongs to. One result that is not
        // granted, as in [GRANTED, DENIED], gives onDenied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        callback.onAccepted();
    }

    public static boolean isGranted(Context context, String permission) {
        // Reads the current grant state. It works on any Context, unlike the rationale check
        // above.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
