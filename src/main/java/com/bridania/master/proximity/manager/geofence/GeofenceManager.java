/*
 * Collects proximity rules as GeoNotification entries and registers them with the Google Play
 * services geofencing client. Transitions go to GeofenceBroadcastReceiver through one cached
 * PendingIntent. Callers add rules with addRule and then call registerGeofences. That method
 * registers the whole list directly or, above 100 entries, first sorts it by distance from the
 * last known location and keeps the nearest part. The notifications list is shared state: addRule
 * appends to it, the location callback replaces it with a sublist, and a successful removeAllRules
 * replaces it with an empty list.
 */
package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Rule;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeofenceManager {

    /**
     * Created lazily by getPendingIntent and reused, so removeAllRules passes the same
     * PendingIntent that addAllGeofences registered with; removeGeofences removes the geofences
     * tied to that PendingIntent.
     */
    public PendingIntent pendingIntent;
    public GeofencingClient geofencingClient;
    public Context context;


    public boolean bound;

    /**
     * Pending geofence definitions; registerGeofences may replace this with a sublist view of the
     * sorted list, and removeAllRules swaps in a new empty list once removal succeeds.
     */
    public List<GeoNotification> notifications;

    public GeofenceManager(Context context) {
        this.context = context;
        notifications = new ArrayList<>();
        geofencingClient = LocationServices.getGeofencingClient(this.context);
    }

    /**
     * Wraps the rule's id, radius and centre in a GeoNotification; the boolean argument is true
     * only when the rule's mode is entry. Nothing reaches the geofencing client until
     * registerGeofences runs.
     */
    public void addRule(Rule rule) {
        GeoNotification geoNotification =
                new GeoNotification(
                        rule.id,
                        (long) rule.radius,
                        "",
                        0,
                        0,
                        0,
                        1,
                        Integer.MAX_VALUE,
                        0,
                        rule.mode == Rule.Mode.entry,
                        rule.latitude,
                        rule.longitude);

        // A rule already present by GeoNotification.equals is not added again.
        if (notifications.contains(geoNotification)) {
            return;
        }

        notifications.add(geoNotification);
    }

    public void bind() {
        bound = true;
    }

    public boolean hasManagerEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * At most 100 entries are registered without sorting. For a larger list, registration waits
     * for the last known location; if that lookup fails or returns null nothing is registered, and
     * a SecurityException from missing location permission is caught, also with nothing
     * registered.
     */
    public void registerGeofences() {
        if (notifications.size() > 100) {
            try {
                LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult() != null) {
                                Collections.sort(notifications, new DistanceComparator(task.getResult()));
                                // Worked case: with 150 notifications the list is at least 100
                                // long, so size becomes 99 and the 99 entries nearest the device
                                // are kept.
                                int size = 100;
                                if (notifications.size() >= size) {
                                    size--;
                                } else {
                                    size = notifications.size() - 1;
                                }
                                // The sublist view becomes the new notifications field before
                                // addAllGeofences reads it.
                                notifications = notifications.subList(0, size);
                                addAllGeofences();
                            }
                        });
            } catch (SecurityException e) {
            }
        } else {
            addAllGeofences();
        }
    }

    /**
     * Removal is asynchronous; the local list is cleared only in the success callback, so after a
     * failure the old entries remain and a later registerGeofences would register them again.
     */
    public void removeAllRules() {
        geofencingClient.removeGeofences(getPendingIntent(context))
                .addOnSuccessListener(aVoid -> notifications = new ArrayList<>())
                .addOnFailureListener(e -> { });
    }

    /**
     * The flag is cleared before the asynchronous removal finishes, so isBound reports false while
     * geofences may still be registered.
     */
    public void unBind() {
        bound = false;
        removeAllRules();
    }

    /**
     * Converts each notification with toGeofence and registers them all in one request; an empty
     * list skips the call. INITIAL_TRIGGER_ENTER makes the client fire an enter transition at once
     * for fences the device is already inside.
     */
    public final void addAllGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (GeoNotification geoNotification : notifications) {
            geofences.add(geoNotification.toGeofence());
        }
        if (!geofences.isEmpty()) {
            Task<Void> result =
                    geofencingClient.addGeofences(
                            new GeofencingRequest.Builder()
                                    .setInitialTrigger(
                                            GeofencingRequest.INITIAL_TRIGGER_ENTER)
                                    .addGeofences(geofences)
                                    .build(),
                            getPendingIntent(context));
            result.addOnSuccessListener(aVoid -> { })
                    .addOnFailureListener(e -> { });
        }
    }

    /**
     * The context argument is used only on the first call; later calls return the cached
     * PendingIntent whatever context is passed.
     */
    public final PendingIntent getPendingIntent(Context context) {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Orders GeoNotification objects by straight-line distance in metres from referenceLocation,
     * nearest first, which puts the closest fences at the front for the trim in registerGeofences.
     */
    public class DistanceComparator implements Comparator {
        public Location referenceLocation;
        public DistanceComparator(Location reference) {
            this.referenceLocation = reference;
        }

        @Override
        public int compare(Object o, Object o2) {
            int result = 0;
            GeoNotification g1 = (GeoNotification) o;
            GeoNotification g2 = (GeoNotification) o2;

            // If either argument is null the pair compares as equal.
            if (g1 != null && g2 != null) {
                Geofence gf1 = g1.toGeofence();
                Geofence gf2 = g2.toGeofence();

                // The request id only names the Location's provider; the distance uses just the
                // latitude and longitude copied from the notification.
                Location location1 = new Location(gf1.getRequestId());
                location1.setLatitude(g1.mLat);
                location1.setLongitude(g1.mLon);

                Location location2 = new Location(gf2.getRequestId());
                location2.setLatitude(g2.mLat);
                location2.setLongitude(g2.mLon);

                float distance1 = referenceLocation.distanceTo(location1);
                float distance2 = referenceLocation.distanceTo(location2);

                // The float distances are compared directly, so distances less than a metre apart
                // still order; 12.1 sorts before 12.9.
                result = Float.compare(distance1, distance2);
            }
            return result;
        }
    }
}
