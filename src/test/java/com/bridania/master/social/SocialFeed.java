/*
 * Shared helpers for the news and social tests. importFeed reads social/feed.json as UTF-8 and
 * replaces each "{{server}}" placeholder with the mock server's base URL, which keeps its trailing
 * slash. It then imports the result into the app database through ModelCore. await drives the main
 * looper until a condition holds or time runs out.
 */
package com.bridania.master.social;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;
import okio.Okio;

/**
 * Test data of the news, social and FAQ screens: social/feed.json, with its urls on the given
 * server.
 */
public class SocialFeed {

    public static void importFeed(MockWebServer server) throws Exception {
        String feed = Okio.buffer(Okio.source(TestData.resource("social/feed.json"))).readUtf8()
                .replace("{{server}}", server.url("/").toString());
        // The rewritten text is encoded back to UTF-8 bytes because updateCoreData takes a stream,
        // not a string.
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)),
                DatabaseFactory.getAppDatabase(), false);
    }

    /** Runs the main looper's work until done holds; background loads post their results there. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The loop polls up to 200 times with 25 ms sleeps, about 5 s in all, then fails. Idling
        // first delivers results posted to the main looper before each check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
