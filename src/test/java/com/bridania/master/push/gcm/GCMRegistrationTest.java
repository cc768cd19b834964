/*
 * Tests push registration end to end. With no stored GCM id, checkAndRegisterGCMIfNeeded returns
 * "" and starts RegistrationIntentService. Running that service by hand stores a token and posts
 * the device to registrationDevice. A 500 on that upload sets the retry flag, so the next check
 * returns the stored token, sends the device again and clears the flag once the upload succeeds. A
 * stored id saved under a different app version is then ignored.
 */
package com.bridania.master.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.TestData;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GCMRegistrationTest {

    MockWebServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = SettingsData.server();
        SettingsData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        SettingsData.resetApiClient();
        server.shutdown();
    }

    @Test
    public void registrationSendsTheDeviceAndAFailureIsRetriedAtTheNextCheck() throws Exception {
        // Only tag 2 is marked registered, which is why TagIds is expected to be [2].
        PushTag.getTagFromId(2).setRegistered(true);
        PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(true);

        // no id yet: the registration service gets the token and sends the device
        assertEquals("", GCMUtils.checkAndRegisterGCMIfNeeded(context));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        // Queued before the service runs, so the first device upload fails and leaves the retry
        // flag set.
        server.enqueue(new MockResponse().setResponseCode(500));
        // onHandleIntent is called directly, so the token is stored and the upload has been
        // answered by the time it returns.
        Robolectric.buildService(RegistrationIntentService.class, start).create().get().onHandleIntent(start);

        String token = PreferencesFactory.getGCMPreferences().getGCMRegistrationId();
        assertFalse(token.isEmpty());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/Fest.svc/registrationDevice", request.getPath());
        // The body is JSON but is sent with a text/plain content type.
        assertTrue(request.getHeader("Content-Type").startsWith("text/plain"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("[2]", body.getJSONArray("TagIds").toString());
        assertTrue(body.getBoolean("Enabled"));
        assertEquals(token, body.getString("DeviceToken"));
        assertEquals(PreferencesFactory.getGlobalPreferences().getDeviceId(), body.getString("Udid"));
        assertEquals("gcm", body.getString("Service"));
        assertEquals(1, body.getInt("AppId"));
        assertTrue(PreferencesFactory.getActiveAppPreferences().getRetryPushRegistration());

        // the stored id is used, and the failed upload is sent again
        server.enqueue(new MockResponse().setResponseCode(200));
        assertEquals(token, GCMUtils.checkAndRegisterGCMIfNeeded(context));
        // The resend happens in the background, so takeRequest waits up to 10 seconds rather than
        // failing at once on an empty queue.
        assertEquals(token, new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getString("DeviceToken"));
        // The flag is cleared only after the 200 response is handled, so the test polls for it.
        SettingsData.await(() -> !PreferencesFactory.getActiveAppPreferences().getRetryPushRegistration());

        // an id saved by another app version is not used
        PreferencesFactory.getGCMPreferences().setPreviousAppVersion(999);
        assertEquals("", GCMUtils.getRegistrationId());
    }
}
