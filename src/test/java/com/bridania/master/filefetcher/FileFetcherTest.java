/*
 * Tests how FileFetcher.getJsonFile chooses between a network download, a cached copy and a JSON
 * file bundled with the app. An AssetFile names the file, and its URL is the assets base followed
 * by app id, remote folder, language code and file name. With a network, the fetcher downloads
 * again and keeps the result for offline use. A failed download falls back to the bundled asset,
 * not to an earlier cached download.
 */
package com.bridania.master.filefetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bridania.master.TestData;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FileFetcherTest {

    Context context;
    AssetFile file;

    @Before
    public void setUp() {
        TestData.freshProcess();
        context = RuntimeEnvironment.getApplication();
        file = new AssetFile();
        file.setAppId(1);
        file.setLanguageCode("en");
        file.setS3FolderName("forms");
        file.setAssetsFolder("none");
        file.setFileName("signup.json");
    }

    @Test
    public void networkCopyIsCachedAndServedOffline() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"form\":1}"));
        server.start();
        PreferencesFactory.getGlobalPreferences().setAssetsUrl(server.url("/festapp/").toString());

        assertEquals("{\"form\":1}", FileFetcher.getJsonFile(context, file));
        // Example: base /festapp/ plus 1, forms, en and signup.json gives
        // /festapp/1/forms/en/signup.json.
        assertEquals("/festapp/1/forms/en/signup.json", server.takeRequest().getPath());
        server.shutdown();

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server shut down, the body must come from what the first
        // call saved.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("{\"form\":1}", FileFetcher.getJsonFile(context, file));
    }

    @Test
    public void failedDownloadFallsToBundledAssetNotToCache() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"cached\":1}"));
        // The second call gets a 404, and even though the first body was cached, the bundled
        // main_tabs.json comes back.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        PreferencesFactory.getGlobalPreferences().setAssetsUrl(server.url("/festapp/").toString());
        // The remote and bundled folders are both tab_activities, so a bundled copy exists for the
        // fallback to find.
        file.setS3FolderName("tab_activities");
        file.setAssetsFolder("tab_activities");
        file.setFileName("main_tabs.json");

        assertEquals("{\"cached\":1}", FileFetcher.getJsonFile(context, file));
        String bundled = FileFetcher.getJsonFile(context, file);
        assertTrue(bundled, bundled.contains("\"Tabs\""));
        server.shutdown();
    }
}
