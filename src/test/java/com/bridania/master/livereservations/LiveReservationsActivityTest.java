/*
 * Checks that the live reservations activity, opened through its own drawer entry with a category
 * and an app id, hands off to a view intent for the reservations page on the mock server and then
 * finishes itself.
 */
package com.bridania.master.livereservations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridania.master.LaunchManager;
import com.bridania.master.TestData;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.social.SocialFeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LiveReservationsActivityTest {

    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        // The server must be started before importFeed receives it; the page URL asserted below
        // begins with this server's address.
        server.start();
        SocialFeed.importFeed(server);
    }

    @After
    public void tearDown() throws Exception {
        // Shut down after every test so each test gets a server of its own.
        server.shutdown();
    }

    @Test
    public void menuOpensTheReservationsPageForACategory() {
        Intent intent = null;
        // The intent is built from the menu's own entry, so the test also checks that the drawer
        // lists this activity. Without that entry the intent stays null and the putExtra below
        // throws.
        for (BaseActivity.DrawerEntry entry : LaunchManager.getMenuEntries(RuntimeEnvironment.getApplication())) {
            if (entry.activityClass == LiveReservationsActivity.class) {
                intent = new Intent(RuntimeEnvironment.getApplication(), entry.activityClass);
            }
        }
        intent.putExtra(LiveReservationsActivity.LIVE_RESERVATIONS_CATEGORY, "7")
                .putExtra(LiveReservationsActivity.LIVE_RESERVATIONS_APP_ID, "1");

        // setup() runs the activity through create, start and resume, and the page intent is
        // started during that.
        LiveReservationsActivity activity = Robolectric.buildActivity(LiveReservationsActivity.class, intent).setup().get();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The category "7" and app id "1" become the JSON params of the query, next to the fixed
        // isNative, deviceType and route values.
        assertEquals(server.url("/reserve") + "?isNative=true&deviceType=android&route=Events&params={\"categoryId\":\"7\",\"appId\":\"1\"}",
                page.getDataString());
        // The activity only forwards to the page, so it is finishing once the intent has been
        // started.
        assertTrue(activity.isFinishing());
    }
}
