/*
 * Robolectric tests for the live-chat push settings screen, opened the way a user reaches it from
 * the settings screen. One MockWebServer stands in for both the citizen server and the chat push
 * server. Its dispatcher answers each request by exact path from the replies map, so each test
 * decides which calls succeed, and any path not in the map gets a 404. Anonymous sign-up is always
 * answered. The tests then wait on background loading with SettingsData.await and read the
 * recorded requests in arrival order.
 */
package com.bridania.master.push.citizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.citizen.Citizen;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.settings.SettingsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LiveChatPushTagSelectionTest {

    /** The citizen server (anonymous sign-up) and the live-chat push server. */
    MockWebServer server = new MockWebServer();
    /**
     * Keys are full paths including the query string, such as
     * "/chat/getPushSettings?app_id=1&lang=en". Leaving a path out is how a test makes that call
     * fail with 404.
     */
    Map<String, MockResponse> replies = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        // The map is read when each request arrives, not when the dispatcher is set. Tests can
        // therefore add replies after setUp, even between two attempts at the same call, as the
        // retry test does.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse reply = replies.get(request.getPath());
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Both base URLs point at the same server. The "/citizen/" and "/chat/" prefixes keep
        // their paths apart in the replies map.
        Citizen.getInstance().setServerUrl(server.url("/citizen/").toString());
        PreferencesFactory.getActiveAppPreferences().setLiveChatPushBaseUrl(server.url("/chat/").toString());
        // Sign-up succeeds in every test. Its token "user-1" is what later requests must carry in
        // the citizen-token header.
        replies.put("/citizen/users/anonymous", new MockResponse().setBody("{\"token\": \"user-1\", \"anonymous\": true}"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Clicks the real push button on SettingsActivity and reuses the intent it started, so the
     * screen gets whatever extras the settings screen passes.
     */
    LiveChatPushTagSelectionActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_citizen_push_button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(LiveChatPushTagSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void settingsAreLoadedAfterSignInAndTheEnabledOnesSaved() throws Exception {
        // Item 5 starts enabled and item 6 disabled. Clicking both rows flips each one, so only 6
        // is enabled at save time, which gives the body {"notifications":[6]} asserted below.
        replies.put("/chat/getPushSettings?app_id=1&lang=en", new MockResponse().setBody("{\"push_notifications\": ["
                + "{\"id\": 5, \"name\": \"Replies\", \"enabled\": true}, {\"id\": 6, \"name\": \"Mentions\", \"enabled\": false}]}"));
        replies.put("/chat/setPushSettings?app_id=1&lang=en", new MockResponse().setBody("{}"));
        LiveChatPushTagSelectionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.push_settings_recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not yet laid out. The
        // test therefore waits for row 1, not just for the adapter.
        SettingsData.await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        // Waiting for the screen to finish also means the save request has been answered, so all
        // three requests are on the server before they are read.
        SettingsData.await(activity::isFinishing);

        // takeRequest returns requests in the order they arrived: sign-up, then the settings
        // fetch, then the save.
        assertEquals("/citizen/users/anonymous", server.takeRequest().getPath());
        RecordedRequest get = server.takeRequest();
        assertEquals("user-1", get.getHeader("citizen-token"));
        RecordedRequest save = server.takeRequest();
        assertEquals("POST", save.getMethod());
        assertEquals("user-1", save.getHeader("citizen-token"));
        assertEquals("{\"notifications\":[6]}", save.getBody().readUtf8());
    }

    @Test
    public void aFailedFetchClosesTheScreenAndAFailedSaveOffersRetry() throws Exception {
        // No getPushSettings reply is registered yet, so the fetch gets a 404 and an error dialog
        // appears. Its positive button closes the screen.
        LiveChatPushTagSelectionActivity failed = open();
        SettingsData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the click, so finishing has taken effect
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());

        // Clears the remembered dialog from the first screen, so the later await sees only the
        // dialog raised by the failed save.
        ShadowAlertDialog.reset();
        replies.put("/chat/getPushSettings?app_id=1&lang=en", new MockResponse().setBody("{\"push_notifications\": [{\"id\": 5, \"name\": \"Replies\", \"enabled\": true}]}"));
        LiveChatPushTagSelectionActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.push_settings_recycler_view);
        // Waits for the save button to be enabled before clicking it, so the click is not ignored.
        SettingsData.await(() -> list.getAdapter() != null && activity.findViewById(R.id.push_tag_save_btn).isEnabled());
        activity.findViewById(R.id.push_tag_save_btn).performClick();
        // setPushSettings still has no reply, so the save gets a 404 and the dialog offering
        // "Retry" appears.
        SettingsData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The reply is registered before Retry is pressed, so the second save succeeds and the
        // screen finishes.
        replies.put("/chat/setPushSettings?app_id=1&lang=en", new MockResponse().setBody("{}"));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsData.await(activity::isFinishing);
    }
}
