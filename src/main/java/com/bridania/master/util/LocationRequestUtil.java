/*
 * Wraps one last-location lookup so the caller gets exactly one of two callbacks.
 */
package com.bridania.master.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;

/**
 * Asks the fused location provider for the device's last location and hands it to a callback on
 * the main thread.
 */
public class LocationRequestUtil {

    public interface LocationCallback {
        void onRetrieved(Location location);

        void onError();
    }

    /**
     * onError is called when there is no location, the lookup fails or the app lacks the location
     * permission.
     */
    public static void requestLocationClient(Context context, final LocationCallback callback) {
        try {
            // getLastLocation reports the last known fix without starting new location updates,
            // and its result is null when the device has none.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            callback.onRetrieved(task.getResult());
                        } else {
                            callback.onError();
                        }
                    });
        } catch (SecurityException e) {
            // Thrown at call time when the location permission is missing, so onError runs
            // straight away instead of from the listener.
            callback.onError();
        }
    }
}
