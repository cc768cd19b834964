/*
 * Drives the proximity framework against one MockWebServer that answers by request path from the
 * shared replies map and returns 404 for anything else. Each test resets the process, the manager
 * singletons and the preferences that point the presence client at that server. A test then either
 * fetches the configuration over HTTP or stores it directly. Rules are fired through triggerRule.
 * Results are read back from the group status table, the News table, the files left in the app
 * directory and the requests the server recorded. The server and its request queue outlive each
 * test, so setUp drains stale requests and takes a fresh baseline count.
 */
package com.bridania.master.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.network.ProximityClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ProximityManagerTest {

    /**
     * Rule 1 (gate, entry) then rule 2 (stage, exit) make sequence group 7, whose live reaction 9
     * fires at most once an hour; rule 1 alone makes OR group 8.
     */
    static final String CONFIG = "{\"rules\":["
            + "{\"id\":1,\"name\":\"Gate\",\"type\":\"geofence\",\"mode\":\"entry\",\"latitude\":41.6,\"longitude\":-87.6,\"radius\":100},"
            + "{\"id\":2,\"name\":\"Stage\",\"type\":\"beacon\",\"mode\":\"exit\",\"uuid\":\"f7826da6-4fa2-4e98-8024-bc5b71e0893e\",\"major\":1,\"minor\":2}],"
            + "\"groups\":[{\"id\":7,\"name\":\"Show\",\"mode\":\"SEQ\",\"interval\":3600,\"ruleIds\":[1,2]},"
            + "{\"id\":8,\"name\":\"Arrival\",\"mode\":\"OR\",\"interval\":0,\"ruleIds\":[1]}],"
            + "\"reactions\":[{\"id\":9,\"plainMessage\":\"\",\"live\":true,\"groupIds\":[7]}]}";

    /** The presence server: ProximityClient keeps its addresses for the process, so one serves every test. */
    static MockWebServer server;
    /**
     * Maps a request path to its canned reply; cleared before every test, and filled before the
     * code under test makes the matching call.
     */
    static final Map<String, MockResponse> replies = new HashMap<>();

    Application app;
    /**
     * The server's total request count when this test began, so requests() counts only calls made
     * during this test.
     */
    int requestsBefore;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The lookup uses the whole path, so a request with a query string or an
                // unexpected path gets 404.
                MockResponse reply = replies.get(request.getPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        // Both singletons are cleared so a manager built with an earlier test's preferences or
        // beacon setup is not reused.
        ProximityManager.instance = null;
        FestBeaconManager.INSTANCE = null;
        replies.clear();
        // Discards requests still queued from earlier tests so take() returns this test's first
        // one; each poll waits 50 ms, so the loop ends after 50 ms with nothing new.
        while (server.takeRequest(50, TimeUnit.MILLISECONDS) != null) {
            // requests left by an earlier test
        }
        requestsBefore = server.getRequestCount();
        app = RuntimeEnvironment.getApplication();
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        // The token and exposition id reappear in requests as the Authorization header and the
        // /expositions/3/ path prefix.
        appPrefs.putPresenceUrl(server.url("/").toString());
        appPrefs.putPresenceToken("token 42");
        appPrefs.putPresenceExpositionId(3L);
        PreferencesFactory.getActiveAppSpecificPreferences().putBoolean("ProximityFrameworkEnabled", true);
        // Feed type 4 is the FeedId that onSiteNews queries, so live messages are expected to be
        // stored in that feed.
        PreferencesFactory.getActiveAppSpecificPreferences().putInt("OnSiteFeedTypeId", 4);
    }

    /**
     * Polls every 10 ms for up to 10 seconds and idles the main looper each time so posted
     * callbacks run; the final assertion makes a timeout fail the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    int requests() {
        return server.getRequestCount() - requestsBefore;
    }

    RecordedRequest take() throws Exception {
        // Returns null if nothing arrives within 5 seconds, so a missing request fails at the next
        // dereference.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    void placeDevice() {
        // Grants fine location and sets a current GPS fix exactly at rule 1's coordinates, which
        // is the position later reported as geoLat 41.6.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.6);
        here.setLongitude(-87.6);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    int onSiteNews() {
        // Matches the on-site feed and the exact text of live message 9, so the count goes from 0
        // to 1 once that message has been stored as news.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM News WHERE FeedId = 4 AND Text = 'Doors open at 6'");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void theStartWatchesTheBeaconRulesWhenTheFeedTurnsScanningOn() throws Exception {
        replies.put("/expositions/3/configurations", new MockResponse().setBody(CONFIG));
        // With beacon scanning enabled and the user opted in, starting must fetch the
        // configuration, whose rule 2 is a beacon rule, and then create the beacon manager.
        TestData.importSettings("{\"Features\": {\"BeaconScanningEnabled\": true}}");
        PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
        ProximityManager.startIfEnabled(app);
        await(() -> FestBeaconManager.INSTANCE != null);
    }

    @Test
    public void configurationIsFetchedAndFiredRulesAreReportedWithTheirLiveMessage() throws Exception {
        replies.put("/expositions/3/configurations", new MockResponse().setHeader("Etag", "v1").setBody(CONFIG));
        replies.put("/expositions/3/live_messages/9", new MockResponse().setBody("{\"id\":9,\"plainMessage\":\"Doors open at 6\",\"richMessage\":\"Doors open\"}"));
        replies.put("/expositions/3/logs", new MockResponse().setResponseCode(201));
        // A one-element array, because the lambda cannot assign a local variable.
        final boolean[] fetched = {false};
        ProximityManager.fetchData(() -> fetched[0] = true);
        await(() -> fetched[0]);

        RecordedRequest configRequest = take();
        assertEquals("token 42", configRequest.getHeader("Authorization"));
        assertEquals("application/vnd.bridania.presence.v2+json", configRequest.getHeader("accept"));
        // The ETag from the reply is stored so the next fetch can send it as If-None-Match.
        assertEquals("v1", PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());
        assertEquals(2, Rule.retrieveAll().size());
        // Rule 1 belongs to both sequence group 7 and OR group 8, hence two groups.
        assertEquals(2, Group.getGroupsWithRuleId(1).size());
        assertEquals(1, Reaction.getReactionsForGroupId(7).size());

        placeDevice();
        // Rule 1's entry opens sequence 7 and completes OR group 8; rule 2's exit then completes
        // sequence 7 and fires live reaction 9.
        ProximityManager.getInstance().triggerRule("1", true, 0);
        ProximityManager.getInstance().triggerRule("2", false, 0);
        // Four requests in all: the configuration fetch already taken plus three more, caused by
        // the rule triggers and the live message.
        await(() -> onSiteNews() == 1 && requests() == 4);

        Map<String, RecordedRequest> requests = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            RecordedRequest request = take();
            // Requests are keyed by method, path and body size because they come from background
            // work in no fixed order.
            requests.put(request.getMethod() + " " + request.getPath() + " " + request.getBody().size(), request);
        }
        assertTrue(requests.containsKey("PUT /expositions/3/live_messages/9 0"));
        JSONObject lastLog = null;
        for (RecordedRequest request : requests.values()) {
            if (request.getPath().endsWith("/logs")) {
                JSONObject log = new JSONObject(request.getBody().readUtf8());
                // Picks the log whose first rule is 2, the one sent when sequence 7 completed.
                if (log.getJSONArray("rules").getJSONObject(0).getLong("id") == 2) {
                    lastLog = log;
                }
            }
        }
        JSONArray visits = lastLog.getJSONArray("groups");
        assertEquals(7, visits.getJSONObject(0).getLong("id"));
        // The group visit's start carries the device position set by placeDevice.
        assertEquals(41.6, visits.getJSONObject(0).getJSONObject("start").getDouble("geoLat"), 0);
        assertEquals(9, lastLog.getJSONArray("reactions").getJSONObject(0).getLong("id"));

        // unchanged since: the stored configuration stays in use
        replies.put("/expositions/3/configurations", new MockResponse().setResponseCode(304));
        fetched[0] = false;
        ProximityManager.fetchData(() -> fetched[0] = true);
        await(() -> fetched[0]);
        // The stored ETag goes back as If-None-Match, and the 304 leaves the stored rules as they
        // were, still 2.
        assertEquals("v1", take().getHeader("If-None-Match"));
        assertEquals(2, Rule.retrieveAll().size());
    }

    @Test
    public void failedLogsAreKeptInFilesAndSentAgainTogether() throws Exception {
        // Storing the configuration directly skips the network, so the only requests in this test
        // are log posts.
        ProximityManager.storeConfiguration(new JSONObject(CONFIG));
        placeDevice();
        // Every log post now fails with 503, and each failed log is expected to be kept as a file
        // in the app's files directory.
        replies.put("/expositions/3/logs", new MockResponse().setResponseCode(503));
        ProximityManager.getInstance().triggerRule("1", true, 0);
        await(() -> requests() == 1);
        take();
        await(() -> app.fileList().length == 1);
        // Waits 2 ms so the second failed log is written at a later time than the first; the test
        // expects two separate files.
        Thread.sleep(2);
        ProximityManager.getInstance().triggerRule("1", true, 0);
        await(() -> app.fileList().length == 2);
        assertTrue(app.fileList()[0].startsWith("failed_presence_logs_"));
        take();

        replies.put("/expositions/3/logs", new MockResponse().setResponseCode(201).setBody("{}"));
        // Once the server accepts, the stored logs are sent as one merged body and the files are
        // removed: rule 1 fired twice gives 2 rules and 2 groups.
        ProximityClient.postFailedLogs(app);
        await(() -> app.fileList().length == 0);
        JSONObject merged = new JSONObject(take().getBody().readUtf8());
        assertEquals(2, merged.getJSONArray("rules").length());
        assertEquals(2, merged.getJSONArray("groups").length());
    }

    @Test
    public void rulesFireOnTheirTransitionAndSequencesInOrder() throws Exception {
        ProximityManager.storeConfiguration(new JSONObject(CONFIG));
        ProximityManager manager = ProximityManager.getInstance();

        // Exiting rule 2 before rule 1 has started does not open sequence 7, and exiting
        // entry-mode rule 1 does not fire group 8.
        manager.triggerRule("2", false, 0);
        assertEquals(null, GroupStatus.getGroupStatusForGroupId(7));
        manager.triggerRule("1", false, 0);
        assertEquals(null, GroupStatus.getGroupStatusForGroupId(8));

        manager.triggerRule("1", true, 0);
        // A finishTime of -1 marks sequence 7 as started but open, while OR group 8 finishes on
        // its single rule at once.
        assertEquals(-1, GroupStatus.getGroupStatusForGroupId(7).finishTime);
        assertTrue(GroupStatus.getGroupStatusForGroupId(8).finishTime > 0);
        // Entering exit-mode rule 2 does not advance the sequence; only its exit does.
        manager.triggerRule("2", true, 0);
        assertEquals(-1, GroupStatus.getGroupStatusForGroupId(7).finishTime);
        manager.triggerRule("2", false, 0);
        GroupStatus done = GroupStatus.getGroupStatusForGroupId(7);
        assertTrue(done.finishTime > 0);
        // The reaction fires on completion, so its time equals the finish time.
        assertEquals(done.finishTime, done.lastReactionTime);

        // the next visit within the hour completes without firing the reaction again
        manager.triggerRule("1", true, 0);
        manager.triggerRule("2", false, 0);
        GroupStatus again = GroupStatus.getGroupStatusForGroupId(7);
        // Group 7's interval is 3600 s, so within the hour the sequence can finish again while
        // lastReactionTime stays unchanged.
        assertTrue(again.finishTime >= done.finishTime);
        assertEquals(done.lastReactionTime, again.lastReactionTime);
        assertFalse(again.startTime == -1);
    }
}
