/*
 * Shared setup for the settings tests. importFeed loads settings/feed.json into the app database
 * through ModelCore. server() starts a MockWebServer, stores its base URL as the server host and
 * clears the API client's static fields, so the client is built again against that host. await
 * drives the main looper until a condition holds.
 */
package com.bridania.master.settings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Test data of the settings, push and health check screens: settings/feed.json (push feed, push
 * tags, settings rows) and a festival server on a free port.
 */
public class SettingsData {

    public static void importFeed() {
        ModelCore.getCore().updateCoreData(TestData.resource("settings/feed.json"), DatabaseFactory.getAppDatabase(), false);
    }

    /**
     * A festival server the server host points at; the API client is made again for it.
     */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // The mock server's base URL ends in a slash, and the regex strips that one trailing slash
        // before it is stored as the host.
        PreferencesFactory.getGlobalPreferences().setServerHost(server.url("").toString().replaceAll("/$", ""));
        resetApiClient();
        return server;
    }

    public static void resetApiClient() {
        // Both static fields are nulled together, so the next use of FestApiClient starts without
        // the client and service made for an earlier host.
        FestApiClient.instance = null;
        FestApiClient.service = null;
    }

    /** Runs the main looper's work until done holds; background work posts its results there. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The loop polls up to 400 times with 25 ms sleeps, about 10 s in all, then fails. Idling
        // first runs any results posted to the main looper before the condition is checked.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
