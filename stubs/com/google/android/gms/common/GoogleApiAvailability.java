/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), which
 * needs Play services on a device. Answers SUCCESS: the Play services the project uses are the
 * stand-ins beside this class, which are always there, so the project's code paths that need them
 * run on the stand-ins.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // The real class reports SERVICE_MISSING on devices without Play services.
        return ConnectionResult.SUCCESS;
    }
}
