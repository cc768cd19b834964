/*
 * Robolectric tests of the app's start path: the splash downloads and imports the package feed
 * from a local mock server, logs in when needed and starts the next screen, and deep links open
 * their matching screens. setUp gives each test a reset process and a server whose dispatcher
 * answers by path. Tests steer the server by replacing packageResponse and read what was sent with
 * request. Because background work runs on real threads, nextScreen and the dialog loop step the
 * main looper in fake time while sleeping briefly in real time.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.bridania.citizen.Citizen;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class SplashAppActivityTest {

    MockWebServer server;
    /** What the server answers for the package feed. */
    MockResponse packageResponse;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = TestData.festServer();
        packageResponse = feed();
        // The dispatcher reads packageResponse on every call, so a test can swap it mid-run and
        // the next download sees the new answer.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api/Fest.svc/packages/")) {
                    return packageResponse;
                } else if (path.startsWith("/citizen/users/anonymous")) {
                    return new MockResponse().setBody("{\"token\":\"user-token\",\"anonymous\":true}");
                }
                // Any other POST succeeds with an empty 200, and everything else gets 404, so
                // uploads always succeed here.
                return new MockResponse().setResponseCode("POST".equals(request.getMethod()) ? 200 : 404);
            }
        });
    }

    RecordedRequest request(String pathPrefix) throws InterruptedException {
        return request(pathPrefix, 15);
    }

    /**
     * Takes recorded requests in arrival order and discards each one that does not match
     * pathPrefix, so a request passed over while looking for another is gone for later calls. Null
     * means nothing arrived within waitSeconds.
     */
    RecordedRequest request(String pathPrefix, int waitSeconds) throws InterruptedException {
        RecordedRequest request;
        while ((request = server.takeRequest(waitSeconds, TimeUnit.SECONDS)) != null) {
            if (request.getPath().startsWith(pathPrefix)) {
                return request;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // a start-up task may still hold a connection; the port is free again all the same
        }
    }

    MockResponse feed() throws Exception {
        return new MockResponse().setBody(new Buffer().readFrom(TestData.resource("feeds/start.json")));
    }

    /**
     * Runs the splash's timer and background work until it starts another screen, or gives up.
     */
    static Intent nextScreen() throws InterruptedException {
        // Up to 100 rounds of 100 ms fake time, about 10 s in all; the 20 ms real sleep lets
        // download threads progress between rounds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity consumes the intent it returns, so each started screen is
            // seen only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void freshInstallDownloadsImportsAndOpensMainScreenThenSecondStartSkipsDownload() throws Exception {
        Robolectric.buildActivity(SplashAppActivity.class).setup();

        Intent next = nextScreen();
        assertEquals(FestTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/api/Fest.svc/packages/1?loc=en", request("/api/Fest.svc/packages/").getPath());
        assertTrue(PreferencesFactory.getActiveAppPreferences().isFirstRunDone());
        assertEquals("Test Fest", PreferencesFactory.getGlobalPreferences().getFestivalName());
        // the start-up tasks upload the user data packet
        String packet = request("/api/Fest.svc/packet/post/").getBody().readUtf8();
        assertTrue(packet, packet.contains("\"AppId\":1") && packet.contains("AllPackets"));

        // Starting the main screen from the splash's own intent checks that the imported festival
        // name reaches its title.
        FestTabActivity main = Robolectric.buildActivity(FestTabActivity.class, next).setup().get();
        assertEquals("Test Fest", main.getTitle().toString());

        // A second splash in the same process must skip the download: the 2 s wait for another
        // package request returns null.
        Robolectric.buildActivity(SplashAppActivity.class).setup();
        assertEquals(FestTabActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertNull(request("/api/Fest.svc/packages/", 2));
    }

    @Test
    public void failedDownloadOffersRetryInsteadOfLaunching() throws Exception {
        // With the package answered by 500, the splash must show a dialog and start no screen.
        packageResponse = new MockResponse().setResponseCode(500);
        Robolectric.buildActivity(SplashAppActivity.class).setup();

        // Same fake-time and real-time stepping as nextScreen, stopping as soon as any dialog
        // exists.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The good feed is put back before the retry click, so the retried download succeeds and
        // the main screen follows.
        packageResponse = feed();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(FestTabActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void requiredLoginIsMadeBeforeLaunch() throws Exception {
        // First run marked done, login required and an app token stored: the splash must make the
        // anonymous login before it launches.
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        appPrefs.markFirstRun();
        appPrefs.setRequiresLogin(true);
        appPrefs.setCitizenAppToken("app-token");
        // Both listener methods are empty; the test reads the result from Citizen afterwards
        // instead.
        Citizen.getInstance().initialize("citizen-app", "android", "app-token", new Citizen.OnCompleteListener() {
            public void onComplete() {
            }

            public void onError(String errorMessage) {
            }
        });
        // Points the login client at the mock server, whose dispatcher answers anonymous logins
        // with user-token.
        Citizen.getInstance().setServerUrl(server.url("/citizen/").toString());

        Robolectric.buildActivity(SplashAppActivity.class).setup();
        assertEquals(FestTabActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertNotNull(request("/citizen/users/anonymous"));
        assertEquals("user-token", Citizen.getInstance().getUserToken());
        // the start-up tasks that follow the launch end before the server does
        assertNotNull(request("/api/Fest.svc/packet/post/"));
    }

    @Test
    public void firstRunLogsInWithTheFeedsCitizenAppBeforeOnboarding() throws Exception {
        // A feed with only settings: a login app id and token and an enabled age gate. On a first
        // run it must lead to a login and then to onboarding.
        packageResponse = new MockResponse().setBody("{\"Package\": [{\"Settings\": {"
                + "\"General\": {\"CitizenAppId\": \"citizen-app\", \"CitizenAppToken\": \"app-token\"},"
                + "\"AppSpecific\": {\"AgeGateEnabled\": true}}}]}");
        Citizen.getInstance().setServerUrl(server.url("/citizen/").toString());

        Robolectric.buildActivity(SplashAppActivity.class).setup();
        assertEquals(OnboardingActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("user-token", Citizen.getInstance().getUserToken());
        // The login request body carries the citizen app id taken from the feed.
        assertTrue(request("/citizen/users/anonymous").getBody().readUtf8().contains("citizen-app"));
    }

    @Test
    public void deepLinkOpensItsModelsScreenAndAnUnknownOneTheMainScreen() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("festapp://1/artist?id=1"));
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        Intent next = nextScreen();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getLongExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, 0));

        // An unknown model type in the link falls back to the main screen.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("festapp://1/nothing?id=3"));
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        assertEquals(FestTabActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
