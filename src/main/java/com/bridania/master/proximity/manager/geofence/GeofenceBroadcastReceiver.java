/*
 * Turns a geofencing event into notifications and rule triggers. Events that carry an error, have
 * no triggering geofences, or have a transition other than enter or exit are dropped. Each
 * triggering geofence's request id is parsed as a long to look up the stored notification. That
 * notification is shown and counted when its id, its entry or exit flag and its validity all
 * match. ProximityManager.triggerRule is then called with the same request id.
 */
package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.SplashAppActivity;
import com.bridania.master.proximity.ProximityManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions of the geofences GeofenceManager registers; each request id is
 * the id of a GeoNotification, which is also the id of the rule it was made from. A stored
 * geofence notification is shown on the transition it is meant for (entry or exit) while it is
 * valid, and counted; the rule with the id, if any, is triggered.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        int transition = event.getGeofenceTransition();
        // Dwell and any other transition end here, so below, enter is false only for an exit.
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        boolean enter = transition == Geofence.GEOFENCE_TRANSITION_ENTER;

        for (Geofence geofence : event.getTriggeringGeofences()) {
            long id = Long.parseLong(geofence.getRequestId());
            GeoNotification notification = GeoNotification.LOADER.getGeoNotification(id);
            // A record whose mId is not the requested id is never shown. The id cast to int is
            // both the notification id and the PendingIntent request code, so each geofence keeps
            // its own notification, and FLAG_UPDATE_CURRENT refreshes the intent on a repeat.
            if (notification.mId == id && notification.mDisplayOnEntry == enter && notification.isValid()) {
                Intent open = new Intent(context, SplashAppActivity.class);
                ProximityManager.notify(context, (int) id, notification.mMessage,
                        PendingIntent.getActivity(context, (int) id, open, PendingIntent.FLAG_UPDATE_CURRENT));
                notification.incrementDisplayCount();
            }

            ProximityManager manager = ProximityManager.getInstance();
            if (manager != null) {
                // The rule fires whether or not a notification was shown; 0 fills the signal
                // strength, which a geofence does not have.
                manager.triggerRule(geofence.getRequestId(), enter, 0);
            }
        }
    }
}
