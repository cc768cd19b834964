/*
 * Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location),
 * which needs Play services on a device. Answers the last location from the platform's
 * android.location.LocationManager: the newest last-known fix over its providers, or null when
 * there is none. Without a location permission the platform's SecurityException is thrown.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(false)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        // The task is already complete when it is returned, while Play services' task completes
        // later.
        return Tasks.forResult(newest);
    }
}
