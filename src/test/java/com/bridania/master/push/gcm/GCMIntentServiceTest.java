/*
 * Tests for GCMIntentService, which turns incoming push messages into News rows in app database 1
 * and into notifications. Each test builds a receive intent from key/value pairs and first checks
 * that the manifest routes that intent to this service. It then runs the service synchronously and
 * reads the stored row with news() and the posted notification through the shadow
 * NotificationManager. Pushes are switched on in setUp. The SettingsData server answers the item
 * fetch that a deep link can trigger.
 */
package com.bridania.master.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsData;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    MockWebServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = SettingsData.server();
        SettingsData.importFeed();
        // Pushes start enabled for every test; one case turns them off to show that muted pushes
        // leave no trace.
        PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        SettingsData.resetApiClient();
        server.shutdown();
    }

    /** A message as GCM hands it to the service declared for its receive action. */
    void receive(String... keysAndValues) {
        // The receive action together with this package name is what the manifest must resolve to
        // the service. "from" gives each message a fixed sender.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        intent.putExtra("from", "1000");
        // Arguments come as key, value pairs, so the count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        List<android.content.pm.ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // Fails here if the manifest no longer routes the receive intent to this service, instead
        // of passing by starting the class directly.
        assertEquals(GCMIntentService.class.getName(), services.get(0).serviceInfo.name);
        // create then startCommand with flags 0 and start id 1 runs the service on the test
        // thread, so its database writes are visible right after receive returns.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    Notification notification(int id) {
        // getNotification returns null when nothing was posted under that id; the dropped-message
        // checks rely on this.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    Intent opens(Notification notification) {
        // When the pending intent holds several activity intents, the last one is the screen shown
        // on top, so that one is returned.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    static String news(long id) {
        // Returns "FeedId|Title|Text", or null if no row has that id. A null Text column shows up
        // as "null", as the deep-link test expects.
        Cursor cursor = DatabaseFactory.getAppDatabase(1).rawQuery("SELECT FeedId, Title, Text FROM News WHERE NewsId = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void festPushBecomesANewsRowAndANotificationOnItsTopicChannel() {
        // push_id 501 becomes both the NewsId and the notification id, and app_feed_id 20 becomes
        // the FeedId.
        receive("title", "Gates open", "message", "Doors at noon", "push_id", "501", "push_tag_id", "1",
                "app_feed_id", "20", "app_id", "1", "created_date", "1700000000");

        assertEquals("20|Gates open|Doors at noon", news(501));
        Notification notification = notification(501);
        // The notification title is "Test Fest" rather than the pushed title; the pushed title
        // appears as the notification text.
        assertEquals("Test Fest", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Gates open", text(notification, Notification.EXTRA_TEXT));
        assertEquals("fest_music", notification.getChannelId());
        Intent detail = opens(notification);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501, detail.getLongExtra(NewsDetailActivity.EXTRA_NEWS_ID, 0));
    }

    @Test
    public void whichMessagesBecomeNewsRowsAndNotifications() {
        // a test message is only shown, always under id 99
        receive("bridania_test_message", "Hello testers");
        // Test messages store no row and always post under id 99.
        assertEquals("Hello testers", text(notification(99), Notification.EXTRA_TEXT));

        // a Pinpoint message with a url goes into the push feed under a negative id and opens the page
        long before = System.currentTimeMillis() / 1000;
        receive("pinpoint.notification.title", "Flash sale", "pinpoint.notification.body", "Half price merch",
                "pinpoint.url", "https://shop.example/");
        Cursor cursor = DatabaseFactory.getAppDatabase(1).rawQuery("SELECT NewsId, FeedId, Url FROM News WHERE Title = 'Flash sale'");
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(0);
        assertTrue(-id >= before);
        assertEquals(ModelQueries.getPushFeedId(1), cursor.getLong(1));
        assertEquals("https://shop.example/", cursor.getString(2));
        cursor.close();
        // The notification is posted under the row id cast to int.
        Intent page = opens(notification((int) id));
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/", page.getStringExtra("webview_url"));

        // a festival push without its feed keys, or with pushes turned off, is dropped
        receive("title", "No feed", "push_id", "502", "app_id", "1", "created_date", "1700000000");
        // Pushes are turned off before 503 is received, so even a complete message with a feed is
        // dropped.
        PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);
        receive("title", "Muted", "push_id", "503", "app_feed_id", "20", "app_id", "1", "created_date", "1700000000");
        assertNull(news(502));
        assertNull(news(503));
        assertNull(notification(503));
    }

    @Test
    public void deepLinkToAnArtistMissingOnTheDeviceIsFetchedBeforeTheNotification() throws Exception {
        // This single queued response answers the artist fetch the deep link triggers, because
        // artist 77 is not yet on the device.
        server.enqueue(new MockResponse().setBody("{\"ArtistId\": 77, \"ArtistTitle\": \"DJ Test\", \"ArtistName\": \"DJ Test\"}"));
        receive("title", "DJ Test added", "push_id", "504", "app_feed_id", "20", "app_id", "1",
                "created_date", "1700000000", "deeplink", "festapp://1/artist?id=77");

        // The notification is posted only after the fetch completes, so the test polls for it
        // instead of checking right away.
        SettingsData.await(() -> notification(504) != null);
        assertEquals("/api/Fest.svc/artist", server.takeRequest().getPath());
        assertTrue(ModelQueries.doesItemExistOnDevice("artist", 77));
        // No "message" key was sent, so the Text column is null and prints as "null".
        assertEquals("20|DJ Test added|null", news(504));
        Intent link = opens(notification(504));
        assertEquals(DeepLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("festapp://1/artist?id=77", link.getDataString());
    }
}
