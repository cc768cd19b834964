/*
 * Stand-in for Google Play services' GeofencingEvent (com.google.android.gms.location), which needs
 * Play services on a device. Reads a geofence transition from the extras of the broadcast a
 * geofence's PendingIntent sends: the transition, the triggering request ids (turned back into the
 * geofences GeofencingClient keeps), the triggering location and an error code. Since nothing here
 * watches location, such a broadcast comes only from whoever sends one with these extras.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    /** Extra keys of the stand-in's transition broadcast. */
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_ids";
    public static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";
    public static final String EXTRA_ERROR_CODE = "gms_error_code";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** The event in the intent, or null when the intent carries none. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE))) {
            return null;
        }
        List<Geofence> geofences = null;
        // Ids are looked up in GeofencingClient's process-local registry, while Play services
        // carries the full geofences in the intent. So an id registered in another process, or
        // before a restart, comes back as a bare geofence that answers only its id.
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            geofences = new ArrayList<>(ids.length);
            for (final String id : ids) {
                Geofence geofence = GeofencingClient.registered(id);
                geofences.add(geofence != null ? geofence : () -> id);
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences, intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
