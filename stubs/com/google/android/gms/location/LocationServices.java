/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location), which
 * needs Play services on a device. Hands out the stand-in fused-location and geofencing clients.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
