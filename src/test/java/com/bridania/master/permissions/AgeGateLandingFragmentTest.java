/*
 * Drives the age gate inside onboarding against a MockWebServer that answers both the citizen REST
 * calls and the GraphQL calls. setUp queues the anonymous-user response before building the
 * activity, so each test's responses are served after it, in the order they were queued. A
 * successful join followed by a "me" query that carries the permission moves onboarding on to
 * FestTabActivity. A refused join shows an alert and leaves the screen ready for another try. The
 * await helper polls the condition while idling the main looper, because results arrive from
 * background calls.
 */
package com.bridania.master.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.api.graphql.UserPermissionsClient;
import com.bridania.master.R;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AgeGateLandingFragmentTest {

    /** Plays the citizen server and its GraphQL server. */
    MockWebServer server;
    OnboardingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Both base URLs point at the same mock server, so the REST and GraphQL requests are
        // served from one queue in the order they arrive.
        Citizen.getInstance().setServerUrl(server.url("/").toString());
        Citizen.getInstance().setGraphQlUrl(server.url("/graphql").toString());
        // The static client is cleared before CitizenManager.initialize runs in setUp.
        UserPermissionsClient.apolloClient = null;
        CitizenManager.initialize("citizen-app", "android", "app-token", () -> { });
        // Age gating is switched on before the activity is built, so onboarding opens with the age
        // gate.
        PreferencesFactory.getActiveAppSpecificPreferences().putBoolean("AgeGateEnabled", true);
        // The first queued response answers the anonymous-user request; the first test confirms
        // its path is "/users/anonymous".
        server.enqueue(new MockResponse().setBody("{\"token\":\"user-1\",\"anonymous\":true,\"permissions\":[]}"));
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    void enterUsername(String username) {
        ((EditText) activity.findViewById(R.id.age_gate_username)).setText(username);
        activity.findViewById(R.id.age_gate_login_button).performClick();
    }

    /**
     * Polls the condition for up to 10 s, sleeping 10 ms and idling the main looper each round,
     * then asserts it once more so a timeout fails with a clear result.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void verifiedUserJoinsTheGroupAndOnboardingMovesOn() throws Exception {
        // Two responses are queued in order: the join result is served first, then the "me" query
        // that carries AGE_21_PLUS.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"joinPermissionGroup\":{\"__typename\":\"Result\","
                + "\"success\":true,\"code\":\"200\",\"message\":\"joined\"}}}"));
        server.enqueue(new MockResponse().setBody("{\"data\":{\"me\":{\"__typename\":\"User\",\"id\":\"42\",\"permissions\":[\"AGE_21_PLUS\"]}}}"));
        enterUsername("over21");

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FestTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CitizenManager.hasCitizenPermission("AGE_21_PLUS"));
        // takeRequest returns requests in the order they were received: the anonymous-user call
        // from setup, then the join request carrying "over21".
        assertEquals("/users/anonymous", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("over21"));
    }

    @Test
    public void refusedUsernameShowsTheErrorAndAllowsAnotherTry() throws Exception {
        // The join reply has success false with code "404", and no "me" response is queued after
        // it.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"joinPermissionGroup\":{\"__typename\":\"Result\","
                + "\"success\":false,\"code\":\"404\",\"message\":\"no such group\"}}}"));
        enterUsername("nobody");

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // After the refusal the button is enabled again, the progress bar is GONE and step stays
        // 0, so the user can enter another name.
        assertTrue(activity.findViewById(R.id.age_gate_login_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0, activity.step);
    }
}
