/*
 * Shared set-up for the Robolectric tests. freshProcess clears process-wide static state that
 * would otherwise outlive one test's application, and the tests call it first in their set-up.
 * festServer starts the mock festival server and points the preferences at it. importSettings and
 * resource supply JSON for the model core.
 */
package com.bridania.master;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.StartupTasks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Test helper: each Robolectric test gets a fresh application and files folder, so the databases the
 * process keeps open are dropped before it; feeds are read from src/test/resources.
 */
public class TestData {

    public static void freshProcess() {
        DatabaseFactory.appDatabases.clear();
        DatabaseFactory.userDatabase = null;
        DatabaseFactory.globalDatabase = null;
        DatabaseFactory.proximityDatabase = null;
        ModelCore.purgeCache();
        // the api client keeps the server host it was built with
        FestApiClient.instance = null;
        FestApiClient.service = null;
        // an upload cut off by the end of the last test leaves its guard set
        StartupTasks.UserDataUploadTask.uploadInProgress = false;
    }

    /**
     * Imports a package that holds only a Settings block, e.g. {"Features": {"GridViewEnabled": true}}.
     */
    public static void importSettings(String settings) {
        // The settings text is spliced in unchecked, so it must itself be a valid JSON object; the
        // bytes use the platform default charset.
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(("{\"Package\": [{\"Settings\": " + settings + "}]}").getBytes()),
                DatabaseFactory.getAppDatabase(), false);
    }

    public static InputStream resource(String name) {
        // The leading slash looks the name up from the classpath root; a missing resource yields
        // null.
        return TestData.class.getResourceAsStream("/" + name);
    }

    /**
     * A festival server (feed, asset files, uploads) on a fixed local port, which the server host
     * and asset settings point at: some urls are built once per process from the setting.
     */
    public static MockWebServer festServer() throws IOException {
        MockWebServer server = new MockWebServer();
        // Port 18089 is fixed, so the previous test's server must be shut down first or start
        // fails.
        server.start(18089);
        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
        globalPrefs.setServerHost(server.url("").toString().replaceAll("/$", ""));
        globalPrefs.setAssetsUrl(server.url("/festapp/").toString());
        return server;
    }
}
