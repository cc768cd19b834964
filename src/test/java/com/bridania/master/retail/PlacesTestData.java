/*
 * Helpers shared by the places and review tests: importing the places feed into a fresh process,
 * starting a review server that the server host setting points at, polling the main looper with a
 * deadline, and building gzipped JSON responses.
 */
package com.bridania.master.retail;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The places tests' feed (places/feed.json): category 1 "Food" with vendors 11 "Coffee Cart",
 * 12 "The Burger Bar" (menu items 101 and 102) and 13 "apple cart", sorted A–Z; category 2 "Tents"
 * with 21 "Zed Tent" and 22 "Alpha Tent" in the feed's order (sort type 8).
 */
public class PlacesTestData {

    public static void importFeed() {
        // A fresh process comes first, so every caller gets a clean database before the feed
        // loads.
        TestData.freshProcess();
        ModelCore.getCore().updateCoreData(TestData.resource("places/feed.json"), DatabaseFactory.getAppDatabase(), false);
        // Favoriting is switched on because the favourite tests click those buttons.
        PreferencesFactory.getGlobalPreferences().setPOIFavoritingEnabled(true);
    }

    /**
     * The review server, on a free port the server host setting points at.
     */
    public static MockWebServer reviewServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        // server.url("") ends in a slash, which is stripped so the host setting has none. Requests
        // then arrive at paths such as /api/MapPin.svc/reviews.
        PreferencesFactory.getGlobalPreferences().setServerHost(server.url("").toString().replaceAll("/$", ""));
        return server;
    }

    /**
     * Runs the main looper until the condition holds; background work (data sets, downloads) runs
     * meanwhile.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up through fail once 10 seconds have passed. The condition is checked before each
        // idle, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The review server's answer: the JSON gzipped, as the fetchers read it.
     */
    public static MockResponse gzipped(String json) throws IOException {
        Buffer body = new Buffer();
        GZIPOutputStream gzip = new GZIPOutputStream(body.outputStream());
        gzip.write(json.getBytes("UTF-8"));
        // close writes the gzip trailer into the buffer, so it must come before the body is handed
        // to the response.
        gzip.close();
        return new MockResponse().setBody(body);
    }
}
