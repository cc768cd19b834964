/*
 * Stand-in for Google Play services' GeofencingClient (com.google.android.gms.location), which
 * needs Play services on a device. Keeps the added geofences, by request id, with the
 * PendingIntent they report to, for the whole process as the system service would; a re-added id
 * replaces the old one and removing by PendingIntent drops every geofence registered with it. No
 * location is watched, so no transition is ever sent. GeofencingEvent reads the kept geofences back.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {

    /** Registered geofences by request id, each with the PendingIntent it reports to. */
    private static final Map<String, Registration> REGISTERED = new LinkedHashMap<>();

    GeofencingClient(Context context) {
    }

    /**
     * No location permission is checked and no limit of 100 geofences applies, though Play
     * services enforces both. The registrations live only in this process's memory and vanish when
     * it dies, while Play services keeps them until reboot.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            return Tasks.forException(new IllegalArgumentException("PendingIntent can not be null."));
        }
        synchronized (REGISTERED) {
            for (Geofence geofence : request.getGeofences()) {
                REGISTERED.put(geofence.getRequestId(), new Registration(geofence, pendingIntent));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            Iterator<Registration> it = REGISTERED.values().iterator();
            while (it.hasNext()) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
        return Tasks.forResult(null);
    }

    /** The registered geofence with this request id, or null. */
    static Geofence registered(String requestId) {
        synchronized (REGISTERED) {
            Registration registration = REGISTERED.get(requestId);
            return registration == null ? null : registration.geofence;
        }
    }

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;

        Registration(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }
}
