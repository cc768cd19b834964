/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common), which
 * needs Play services on a device. Availability is answered by the stand-in GoogleApiAvailability
 * (SUCCESS, see there); the error helpers treat the missing/update/disabled codes as ones the user
 * can fix and show a plain dialog naming the code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * requestCode is ignored, since the real dialog opens Play services' own repair screen and
     * returns its result with that code, while this one has only an OK button.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
