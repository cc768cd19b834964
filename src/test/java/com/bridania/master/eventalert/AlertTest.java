/*
 * Tests that an event alert chosen in a time-picker dialog is stored and scheduled with
 * AlarmManager at the event's UTC start minus the chosen hours. A package update that moves the
 * event must move the alarm too. The alarm's saved intent, handed to NotificationReceiver, must
 * post a notification under the event's id. A MockWebServer stands in for the festival API host so
 * the update can deliver a changed event. Alarm times are in milliseconds while event starts are
 * in seconds, hence the *1000 in each check.
 */
package com.bridania.master.eventalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.freshProcessWithFeed();
        server = new MockWebServer();
        server.start();
        // The host is stored without the trailing slash that url("/") ends with.
        PreferencesFactory.getGlobalPreferences().setServerHost(server.url("/").toString().replaceAll("/$", ""));
        // Clears the static API client fields, so none left from an earlier test keeps an old
        // host.
        FestApiClient.instance = null;
        FestApiClient.service = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static Event event(long id) throws Exception {
        return (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
    }

    /**
     * An alert set 1 h before an event rings then; when a feed update moves the event the
     * alarm moves with it, and the alarm posts a notification for the event.
     */
    @Test
    public void alertIsSetMovedWithItsEventAndNotifies() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Artist artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 1);
        // A one-element array lets the callback lambda report the event id it was given.
        long[] alerted = new long[1];
        new Alert(activity).setAlert(event(100), artist, eventId -> alerted[0] = eventId);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(1);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(100, alerted[0]);
        assertNotNull(EventAlert.getEventAlertFromId(100));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Captured before the update so the moved start can be checked against it.
        long utcStart = event(100).getUTCStart();
        assertEquals((utcStart - 3600) * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // the package update moves the event two hours later
        server.enqueue(new MockResponse().setBody("{\"Package\": [{\"Events\": [{\"EventId\": 100, \"ArtistId\": 1,"
                + " \"StageId\": 20, \"EventTypeId\": 10, \"Title\": \"Alpha Opens\", \"StartTime\": 4102524000,"
                + " \"EndTime\": 4102527600, \"IsRemoved\": false}]}]}"));
        // The package service runs directly on the test thread with the active app id. The asserts
        // that follow need the update applied and the alarm moved by the time it returns.
        PackageService.onHandleWork(new Intent().putExtra(PackageService.EXTRA_APP_ID,
                PreferencesFactory.getGlobalPreferences().getActiveAppId()));
        assertEquals(utcStart + 7200, ((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, 100, false)).getUTCStart());
        // Example: a start moved from S to S + 7200, with a one-hour alert, gives (S + 3600) *
        // 1000.
        assertEquals((utcStart + 7200 - 3600) * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Instead of waiting for the alarm to fire, the saved intent of its pending intent is
        // delivered to the receiver by hand.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 100, the event id, and its title comes from the
        // updated feed.
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals("Alpha Opens", shadowOf(notification).getContentTitle().toString());
    }

    /** An alert set from an event's screen is stored and its alarm scheduled. */
    @Test
    public void alertSetFromTheEventScreenIsStoredAndScheduled() throws Exception {
        // Opens the detail screen for artist 1's event 100 and takes the alert action from its
        // options menu.
        Intent intent = ArtistDetailActivity.createEventIntent(RuntimeEnvironment.getApplication(), 1, 100);
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_alert);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(1);
        dialog.findViewById(R.id.ok).performClick();
        // The hour picked in the dialog is stored as the alert's hours-before value.
        assertEquals(1, EventAlert.getEventAlertFromId(100).getHoursBefore());
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals((event(100).getUTCStart() - 3600) * 1000, shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
    }
}
