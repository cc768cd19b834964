/*
 * Syncs the user's schedule with the server. postSyncData sends buildSyncData's body, and
 * handleSyncResponse applies the reply to the user database and the sync login flag, returning one
 * of the SYNC_ codes. The two calls share the dirty flag on ScheduledEvent rows: buildSyncData
 * sends only dirty rows, and a successful handleSyncResponse clears it on every row it rewrites.
 */
package com.bridania.master.lineup;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import retrofit2.Response;

/**
 * Syncs the user's schedule with the festival server: postSyncData sends the schedule changes
 * not sent yet, and handleSyncResponse stores the schedule the server sends back.
 */
public class ScheduleUtils {

    /** The sync service under the server's "/api/". */
    public static final String SYNC_SERVICE = "Schedule.svc";

    /**
     * These are the three results of handleSyncResponse.
     */
    public static final int SYNC_OK = 0;
    public static final int SYNC_FAILED = 1;
    public static final int SYNC_LOGIN_REQUIRED = 2;

    /**
     * Posts {"AppId", "Udid", "Username"/"Password" when stored (a login sends them),
     * "SchedulePackets": [{"EventId", "IsScheduled", "PhoneDateUnix"}] for each unsent change}.
     * The body is built when subscribed, on the subscribing thread.
     */
    public static Observable<Response<String>> postSyncData() {
        // Observable.defer wraps the call, so each subscription, including a retry, reads the
        // current dirty events. A JSONException from buildSyncData reaches the subscriber as an
        // error.
        return Observable.defer(() -> FestApiClient.getInstance().getService()
                .postEventSyncList(SYNC_SERVICE, buildSyncData().toString()));
    }

    public static JSONObject buildSyncData() throws JSONException {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        JSONObject data = new JSONObject();
        data.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
        data.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
        // Credentials are only included when a sync username is stored.
        if (!TextUtils.isEmpty(appPreferences.getSyncUsername())) {
            data.put("Username", appPreferences.getSyncUsername());
            data.put("Password", appPreferences.getSyncPassword());
        }

        JSONArray packets = new JSONArray();
        // Each dirty event becomes one packet, holding its current scheduled flag and the time
        // stored with it.
        for (long eventId : ScheduledEvent.getDirtyEvents(DatabaseFactory.getUserDatabase())) {
            ScheduledEvent event = new ScheduledEvent(eventId);
            JSONObject packet = new JSONObject();
            packet.put("EventId", eventId);
            // The flag is sent as 1 or 0, not as a JSON boolean.
            packet.put("IsScheduled", event.isScheduled() ? 1 : 0);
            packet.put("PhoneDateUnix", event.getScheduledTime());
            packets.put(packet);
        }
        data.put("SchedulePackets", packets);
        return data;
    }

    /**
     * Takes the server's reply. A refused login (401 or 403) signs the user out and returns
     * SYNC_LOGIN_REQUIRED. A good reply {"ScheduledEventIds": [..]} becomes the user's schedule,
     * with every change marked as sent, signs the user in and returns SYNC_OK. Anything else
     * returns SYNC_FAILED and leaves the schedule as it was.
     */
    public static int handleSyncResponse(Response<String> response) {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        // This check comes before isSuccessful, so a refused login is told apart from other
        // failures and clears the logged-in flag.
        if (response.code() == 401 || response.code() == 403) {
            appPreferences.setSyncLoggedIn(false);
            return SYNC_LOGIN_REQUIRED;
        }
        // A failed or empty reply returns before anything is written, so local changes stay dirty
        // and are sent again next time.
        if (!response.isSuccessful() || response.body() == null) {
            return SYNC_FAILED;
        }

        JSONArray scheduledIds;
        try {
            scheduledIds = new JSONObject(response.body()).getJSONArray("ScheduledEventIds");
        } catch (JSONException e) {
            e.printStackTrace();
            return SYNC_FAILED;
        }

        // All rows that are scheduled or dirty are first reset to unscheduled and clean; the
        // server's list then decides which are scheduled. An id in both lists is simply updated
        // twice, with the same result.
        Database userDatabase = DatabaseFactory.getUserDatabase();
        List<Long> stored = ScheduledEvent.getScheduledEvents(userDatabase);
        stored.addAll(ScheduledEvent.getDirtyEvents(userDatabase));
        ContentValues unscheduled = new ContentValues();
        unscheduled.put(ScheduledEvent.KEY_IS_SCHEDULED, 0);
        unscheduled.put(ScheduledEvent.KEY_IS_DIRTY, 0);
        // Take local rows where 5 is scheduled and 7 is dirty, and a server list of [5, 9]. Rows 5
        // and 7 are reset; 5 is then set to scheduled, 9 is inserted as scheduled, and 7 stays
        // unscheduled.
        for (long eventId : stored) {
            userDatabase.update(ScheduledEvent.KEY_TABLE_NAME, unscheduled, ScheduledEvent.KEY_ID + "=?",
                    new String[]{String.valueOf(eventId)});
        }

        ContentValues scheduled = new ContentValues();
        scheduled.put(ScheduledEvent.KEY_IS_SCHEDULED, 1);
        scheduled.put(ScheduledEvent.KEY_IS_DIRTY, 0);
        for (int i = 0; i < scheduledIds.length(); i++) {
            long eventId = scheduledIds.optLong(i);
            // If the update touches no row, the id has no row yet, so one is inserted with the
            // same values plus its id.
            if (userDatabase.update(ScheduledEvent.KEY_TABLE_NAME, scheduled, ScheduledEvent.KEY_ID + "=?",
                    new String[]{String.valueOf(eventId)}) == 0) {
                ContentValues row = new ContentValues(scheduled);
                row.put(ScheduledEvent.KEY_ID, eventId);
                userDatabase.insert(ScheduledEvent.KEY_TABLE_NAME, row);
            }
        }

        // A reply that gets this far counts as a successful login.
        appPreferences.setSyncLoggedIn(true);
        return SYNC_OK;
    }
}
