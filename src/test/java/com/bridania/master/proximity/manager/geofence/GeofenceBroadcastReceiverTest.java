/*
 * Tests geofence handling, where one receiver serves both the geo notifications imported from the
 * feed and the presence framework's geofence rules. importNotification loads a stage and one
 * notification linked to it through the core data import. transition feeds a geofencing intent
 * straight to the receiver. notificationTexts reads back what the notification manager shows. The
 * tests cover registering both kinds of geofence, a notification's display count and date window,
 * and the limit that keeps only the geofences nearest the device.
 */
package com.bridania.master.proximity.manager.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest {

    /** Rule 1 is an entry geofence at the gate; OR group 7 holds it and fires reaction 9. */
    static final String CONFIG = "{\"rules\":[{\"id\":1,\"name\":\"Gate\",\"type\":\"geofence\",\"mode\":\"entry\","
            + "\"latitude\":41.6,\"longitude\":-87.6,\"radius\":100}],"
            + "\"groups\":[{\"id\":7,\"name\":\"Arrival\",\"mode\":\"OR\",\"interval\":0,\"ruleIds\":[1]}],"
            + "\"reactions\":[{\"id\":9,\"plainMessage\":\"Welcome in\",\"richMessage\":\"<b>Welcome in</b>\",\"groupIds\":[7]}]}";

    Application app;

    @Before
    public void setUp() {
        TestData.freshProcess();
        ProximityManager.instance = null;
        FestBeaconManager.INSTANCE = null;
        app = RuntimeEnvironment.getApplication();
        PreferencesFactory.getActiveAppSpecificPreferences().putBoolean("ProximityFrameworkEnabled", true);
        PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
    }

    /** A stage and a notification linked to it, shown on entry at most max times between start and end (s). */
    void importNotification(long start, long end, int max) {
        // LinkingId 10 matches StageId 10, and the registered geofence takes the stage's position,
        // which is why latitude 41.5 appears.
        String feed = "{\"Package\":[{\"Stages\":[{\"StageId\":10,\"StageName\":\"Main\",\"Lat\":41.5,\"Long\":-87.5,\"IsRemoved\":false}]},"
                + "{\"GeoNotifications\":[{\"GeoNotificationId\":500,\"Radius\":80,\"Message\":\"Main stage opens soon\","
                + "\"StartDate\":" + start + ",\"EndDate\":" + end + ",\"LinkingTypeId\":0,\"LinkingId\":10,"
                + "\"MaxDisplayCount\":" + max + ",\"DisplayCount\":0,\"DisplayOnEntry\":true,\"IsRemoved\":false}]}]}";
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(feed.getBytes()), DatabaseFactory.getAppDatabase(), false);
    }

    void transition(int transition, String... ids) {
        // The intent carries the extras GeofencingEvent reads, so the receiver gets a transition
        // without location services; idling afterwards lets posted notifications and rule triggers
        // finish.
        new GeofenceBroadcastReceiver().onReceive(app, new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids));
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void enteringShowsTheNotificationAndFiresTheRule() throws Exception {
        long now = TimeUtils.getCurrentTime();
        importNotification(now - 60, now + 3600, 1);
        ProximityManager.storeConfiguration(new JSONObject(CONFIG));
        ProximityManager.getInstance().initializeGeofenceManager();
        shadowOf(Looper.getMainLooper()).idle();

        List<GeoNotification> registered = ProximityManager.getInstance().geofenceManager.notifications;
        // One geofence for rule 1 and one for notification 500, with the notification second at
        // index 1.
        assertEquals(2, registered.size());
        assertEquals(41.5, registered.get(1).mLat, 0);

        // A single event can name both notification 500 and rule 1, and each must be handled: one
        // shows its message, the other completes group 7 and shows reaction 9.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "500", "1");
        assertTrue(notificationTexts().contains("Main stage opens soon"));
        assertTrue(notificationTexts().contains("Welcome in"));
        // The display count is written back and now equals MaxDisplayCount 1.
        assertEquals(1, GeoNotification.LOADER.getGeoNotification(500).mDisplayCount);
        assertTrue(GroupStatus.getGroupStatusForGroupId(7).finishTime > 0);
    }

    @Test
    public void notificationKeepsToItsDisplayLimitTransitionAndDates() {
        long now = TimeUtils.getCurrentTime();
        importNotification(now - 60, now + 3600, 1);
        // The notification is set to show on entry, so an exit shows nothing.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, "500");
        assertTrue(notificationTexts().isEmpty());
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "500");
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "500");
        // The second entry adds nothing, because the display count has reached the maximum of 1.
        assertEquals(1, notificationTexts().size());
        assertEquals(1, GeoNotification.LOADER.getGeoNotification(500).mDisplayCount);

        TestData.freshProcess();
        // Each later import replaces notification 500, so isValid reflects only the latest window:
        // starting in 600 s is invalid, ending 600 s ago is invalid, spanning now is valid.
        importNotification(now + 600, now + 3600, 5);
        assertFalse(GeoNotification.LOADER.getGeoNotification(500).isValid());
        importNotification(now - 3600, now - 600, 5);
        assertFalse(GeoNotification.LOADER.getGeoNotification(500).isValid());
        importNotification(now - 3600, now + 600, 5);
        assertTrue(GeoNotification.LOADER.getGeoNotification(500).isValid());
    }

    @Test
    public void onlyTheNearestGeofencesAreKeptWhenThereAreTooMany() throws Exception {
        StringBuilder rules = new StringBuilder("{\"rules\":[");
        // Rules 1 to 101 lie from about 111 m to about 11.2 km from the device.
        for (int i = 1; i <= 101; i++) {
            // rule i lies i * 0.001 degrees (about 111 m) north of the device
            rules.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"type\":\"geofence\",\"mode\":\"entry\",\"latitude\":")
                    .append(41.0 + i * 0.001).append(",\"longitude\":-87.0,\"radius\":50}");
        }
        ProximityManager.storeConfiguration(new JSONObject(rules.append("]}").toString()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0);
        here.setLongitude(-87.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ProximityManager.getInstance().initializeGeofenceManager();
        shadowOf(Looper.getMainLooper()).idle();

        List<GeoNotification> registered = ProximityManager.getInstance().geofenceManager.notifications;
        // Only 99 of the 101 are registered, nearest first: ids 1 to 99 are kept and the two
        // farthest, 100 and 101, are dropped.
        assertEquals(99, registered.size());
        assertEquals(1, registered.get(0).mId);
        assertEquals(99, registered.get(98).mId);
    }
}
