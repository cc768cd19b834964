/*
 * Tests of the citizen session layer run against one MockWebServer that answers both the REST
 * calls and GraphQL. Responses are queued in the order the client will send its requests. Each
 * test enqueues bodies, triggers a call, then pulls the recorded requests back with take() to
 * check paths, headers and JSON bodies. Callbacks land on the Robolectric main looper, so the
 * waits here sleep and idle that looper in a loop. Session state lives in the Citizen and
 * CitizenManager singletons, which setUp points at the server.
 */
package com.bridania.master.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apollographql.apollo.api.Response;
import com.bridania.citizen.Citizen;
import com.bridania.citizen.JoinPermissionGroupMutation;
import com.bridania.citizen.api.graphql.UserPermissionsClient;
import com.bridania.citizen.models.TokenResponse;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CitizenManagerTest {

    /** Plays the citizen server and its GraphQL server. */
    MockWebServer server;
    /**
     * Index 0 records onComplete and index 1 records onError. An array lets the anonymous listener
     * write to them, and the test clears index 0 by hand before reusing it.
     */
    final boolean[] done = {false, false};

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Citizen.getInstance().setServerUrl(server.url("/").toString());
        Citizen.getInstance().setGraphQlUrl(server.url("/graphql").toString());
        // Clears the static Apollo client, so one left by an earlier test is not carried over.
        UserPermissionsClient.apolloClient = null;
        CitizenManager.initialize("citizen-app", "android", "app-token", () -> { });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    CitizenManager.OnCompleteListener listener() {
        return new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onError() {
                done[1] = true;
            }
        };
    }

    void awaitDone() throws Exception {
        // Polls for at most 10 s, idling the main looper every 10 ms so posted listener calls can
        // run. It stops as soon as either flag is set, so callers must still assert which one.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && !done[1] && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    RecordedRequest take() throws Exception {
        // Waits up to 5 s and yields null on timeout, so a request that was never sent shows up as
        // a NullPointerException in the asserts that follow.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void anonymousSessionIsMadeOnceWithItsPermissionsAndPushToken() throws Exception {
        // One response is queued for the sign-up. Its permission list has push but no location
        // entry, which the two permission asserts below rely on.
        server.enqueue(new MockResponse().setBody("{\"token\":\"user-1\",\"expiration\":1900000000,\"userId\":\"42\","
                + "\"anonymous\":true,\"permissions\":[\"PUSH_NOTIFICATIONS_ENABLED\",\"FACEBOOK_ENABLED\"]}"));
        CitizenManager.loginIfNeeded(listener());
        awaitDone();
        assertTrue(done[0]);

        RecordedRequest signUp = take();
        assertEquals("/users/anonymous", signUp.getPath());
        assertEquals("app-token", signUp.getHeader("applicationtoken"));
        JSONObject body = new JSONObject(signUp.getBody().readUtf8());
        assertEquals("citizen-app", body.getString("appId"));
        assertEquals(CitizenManager.getDeviceId(), body.getString("deviceId"));
        assertEquals("user-1", CitizenManager.getUserToken());
        assertEquals("42", CitizenManager.getCitizenUserId());
        assertTrue(CitizenManager.isUserAnonymous());
        assertTrue(CitizenManager.hasCitizenPermission(CitizenManager.PUSH_NOTIFICATIONS_PERMISSION));
        assertFalse(CitizenManager.hasCitizenPermission(CitizenManager.LOCATION_PERMISSION));

        // signed in already: no second sign-up
        done[0] = false;
        // No response is queued and awaitDone is skipped, so the signed-in path must call
        // onComplete synchronously, without the network.
        CitizenManager.loginIfNeeded(listener());
        assertTrue(done[0]);

        server.enqueue(new MockResponse().setResponseCode(204));
        CitizenManager.postPushToken("gcm-token-1");
        RecordedRequest push = take();
        assertEquals("/users/push-token", push.getPath());
        assertEquals("user-1", push.getHeader("authorization"));
        assertEquals("GCM", new JSONObject(push.getBody().readUtf8()).getString("type"));
        // The flag is set only once the response has come back, so it is polled with the looper
        // idled rather than read once.
        for (long end = System.currentTimeMillis() + 5000; !PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen());

        CitizenManager.logout();
        assertNull(CitizenManager.getUserToken());
    }

    @Test
    public void permissionGroupsOverGraphQlRefreshAnExpiredTokenOnce() throws Exception {
        // Seeds a saved session holding old-token, so the mutation below goes out as an existing
        // user with no sign-up first.
        TokenResponse session = new TokenResponse();
        session.token = "old-token";
        session.permissions = Collections.emptyList();
        Citizen.getInstance().saveTokenResponse(session);

        // The three responses follow request order: the mutation rejected as UNAUTHENTICATED, the
        // token refresh, then the retried mutation.
        server.enqueue(new MockResponse().setBody("{\"errors\":[{\"message\":\"expired\",\"extensions\":{\"code\":\"UNAUTHENTICATED\"}}]}"));
        server.enqueue(new MockResponse().setBody("{\"token\":\"new-token\",\"anonymous\":true}"));
        server.enqueue(new MockResponse().setBody("{\"data\":{\"joinPermissionGroup\":{\"__typename\":\"Result\","
                + "\"success\":true,\"code\":\"200\",\"message\":\"joined\"}}}"));
        // blockingFirst holds the test thread until the refresh and the retry have both finished.
        Response<JoinPermissionGroupMutation.Data> joined = UserPermissionsClient.joinPermissionsGroup("over21").blockingFirst();
        assertTrue(joined.data().joinPermissionGroup().success());

        RecordedRequest first = take();
        assertEquals("old-token", first.getHeader("authorization"));
        String mutation = first.getBody().readUtf8();
        assertTrue(mutation.contains("joinPermissionGroup") && mutation.contains("over21") && mutation.contains("citizen-app"));
        RecordedRequest refresh = take();
        assertEquals("/users/token", refresh.getPath());
        // The refresh is authorized with the expired token, and the retry then carries the new
        // one, which also becomes the manager's stored token.
        assertEquals("old-token", refresh.getHeader("authorization"));
        RecordedRequest retry = take();
        assertEquals("new-token", retry.getHeader("authorization"));
        assertEquals("app-token", retry.getHeader("applicationtoken"));
        assertEquals("new-token", CitizenManager.getUserToken());

        // Fourth and last response: the permissions query, sent with the refreshed token. That
        // makes mutation, refresh, retry and query.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"me\":{\"__typename\":\"User\",\"id\":\"42\",\"permissions\":[\"AGE_21_PLUS\"]}}}"));
        assertEquals(Collections.singletonList("AGE_21_PLUS"), UserPermissionsClient.getUserPermissions().blockingFirst().data().me().permissions());
        // each operation went out once
        assertEquals(4, server.getRequestCount());
    }
}
