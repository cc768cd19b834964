/*
 * Robolectric tests of the settings screen. setUp gives each test a fresh process, a mock festival
 * server and the settings feed. tearDown clears the Facebook token and the API client statics and
 * shuts the server down, so no state leaks into the next test. The helpers open the activity, and
 * click and confirm idle the main looper after acting, so posted UI work has run before the next
 * assertion. The tests re-open the activity after changing preferences because row visibility is
 * only shown as it stood when the activity was opened.
 */
package com.bridania.master.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bridania.citizen.Citizen;
import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.categories.single.CategoryListActivity;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.model.PushTag;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = SettingsData.server();
        SettingsData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        SettingsData.resetApiClient();
        server.shutdown();
    }

    static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static View view(SettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    static void click(SettingsActivity activity, int id) {
        // Idling the main looper right after the click runs whatever the click posted, such as a
        // dialog or an activity start.
        view(activity, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static AlertDialog confirm() {
        // This presses the positive button of the most recently shown AlertDialog. It fails with a
        // NullPointerException if no dialog has been shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void menuOpensSettingsWithVersionPagesWeatherAndFeedback() {
        boolean inMenu = false;
        for (BaseActivity.DrawerEntry entry : LaunchManager.getMenuEntries(RuntimeEnvironment.getApplication())) {
            // The |= keeps the flag true once any drawer entry targets SettingsActivity.
            inMenu |= entry.activityClass == SettingsActivity.class;
        }
        assertTrue(inMenu);

        SettingsActivity activity = open();
        assertEquals("Version: 1.0 (1)", ((TextView) view(activity, R.id.version_number_settings)).getText().toString());
        assertEquals("Privacy", ((TextView) view(activity, R.id.settings_privacy_policy_text)).getText().toString());

        click(activity, R.id.settings_app_survey);
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("https://survey.example/?app=1", survey.getStringExtra("webview_url"));

        click(activity, R.id.settings_terms_conditions_view);
        assertEquals("https://terms.example/", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

        click(activity, R.id.settings_tempature_button);
        AlertDialog units = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the units list is the choice that the next line expects to turn Celsius on.
        shadowOf(units.getListView()).performItemClick(1);
        assertTrue(PreferencesFactory.getGlobalPreferences().isWeatherCelsius());

        // The feedback address is imported after the activity was opened. The click still picks it
        // up, so the address is read when the button is pressed.
        TestData.importSettings("{\"General\": {\"FeedbackEmailAddress\": \"help@fest.example\"}}");
        click(activity, R.id.settings_new_send_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@fest.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("About the Test Fest Android app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body must carry the device id from the global preferences.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device ID: " + PreferencesFactory.getGlobalPreferences().getDeviceId()));
    }

    @Test
    public void rowsFollowTheAppSettingsAndTheCitizenPermissions() {
        SettingsActivity activity = open();
        // These visible and gone rows come from the imported settings feed alone, before any
        // Citizen token is set.
        assertEquals(View.VISIBLE, view(activity, R.id.settings_configure_push).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.settings_new_reset_map).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.settings_new_facebook_custom).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.survey_area).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.settings_reset_track).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.settings_spotify).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.settings_new_location_share).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.settings_schedule_syncing).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.health_check_area).getVisibility());

        // with Citizen on, its cached permissions hide what they do not grant
        PreferencesFactory.getActiveAppPreferences().setCitizenAppToken("app-token");
        // With these two permissions cached, the push and support rows stay visible, while the
        // survey and Facebook rows, which need other permissions, are hidden.
        Citizen.getInstance().saveUserPermissions(Arrays.asList("LOCATION_TRACKING_ENABLED", "SETTINGS_SUPPORT_ENABLED"));
        activity = open();
        assertEquals(View.VISIBLE, view(activity, R.id.settings_configure_push).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.settings_app_support).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.survey_area).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.settings_new_facebook_custom).getVisibility());

        // An empty permission list hides even the push and support rows once the screen is opened
        // again.
        Citizen.getInstance().saveUserPermissions(Collections.<String>emptyList());
        activity = open();
        assertEquals(View.GONE, view(activity, R.id.settings_configure_push).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.settings_app_support).getVisibility());

        // on-site mode on with Bluetooth off raises the alert: the health check row shows
        PreferencesFactory.getActiveAppPreferences().putBoolean("ProximityFrameworkEnabled", true);
        // This sets the user's presence flag alongside the proximity setting above, and the pair
        // brings up the health check row.
        PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
        activity = open();
        assertEquals(View.VISIBLE, view(activity, R.id.health_check_area).getVisibility());
    }

    @Test
    public void resetUserDataDownloadsThePackageOnceAndResetTrackReopensTheTracks() throws Exception {
        // Tag 1 is registered first so the reset can be seen to unregister it.
        PushTag.getTagFromId(1).setRegistered(true);
        // Only one response is queued, and its 300 ms header delay keeps the download running long
        // enough for the progress bar check below.
        server.enqueue(new MockResponse().setBody(new String(TestData.resource("settings/feed.json").readAllBytes()))
                .setHeadersDelay(300, TimeUnit.MILLISECONDS));
        // Turning track scheduling on makes the reset-track row available for the second half of
        // this test.
        PreferencesFactory.getActiveAppPreferences().setTrackScheduleEnabled(true);
        SettingsActivity activity = open();

        click(activity, R.id.settings_new_reset_update_data);
        confirm();
        assertEquals(View.VISIBLE, view(activity, R.id.progress_bar).getVisibility());
        // Blocking on an empty task submitted to PackageService.queue, then polling until the
        // progress bar hides, waits out the background package work and its UI update.
        PackageService.queue.submit(() -> { }).get();
        SettingsData.await(() -> view(activity, R.id.progress_bar).getVisibility() == View.GONE);

        // A single request on the server means the reset downloaded the package once.
        assertEquals(1, server.getRequestCount());
        assertFalse(PushTag.getTagFromId(1).isRegistered());
        assertTrue(PreferencesFactory.getActiveAppPreferences().isFirstRunDone());

        // Confirming the track reset clears onboarding and starts CategoryListActivity.
        click(activity, R.id.settings_reset_track_button);
        confirm();
        assertFalse(PreferencesFactory.getGlobalPreferences().isOnboardingCompleted());
        assertEquals(CategoryListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookAccountSharingTogglesAndTheDeveloperGate() {
        // Enabling both sharing features and granting the location permissions lets the two
        // toggles act without a permission prompt.
        TestData.importSettings("{\"Features\": {\"LocationSharingEnabled\": true, \"ScheduleSharingEnabled\": true}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A current token makes the login button read "Log out" when the screen opens.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "123", "42", null, null, null, null, null));
        SettingsActivity activity = open();
        Button facebook = (Button) view(activity, R.id.settings_new_facebook_custom_login);
        assertEquals("Log out", facebook.getText().toString());

        click(activity, R.id.settings_new_location_share_toggle);
        click(activity, R.id.settings_new_schedule_share_toggle);
        assertTrue(LocationShareManager.isSharingLocation());
        assertTrue(ScheduleShareManager.isSharingSchedule());
        assertTrue(((FestToggle) view(activity, R.id.settings_new_location_share_toggle)).isChecked());
        assertTrue(((FestToggle) view(activity, R.id.settings_new_schedule_share_toggle)).isChecked());

        // three long presses on the logo within 10 s open the developer view for a tester
        SettingsFragment.setFacebookEmail("tester1@festapp.example");
        // The Facebook email is set just before the loop, and the three long presses come back to
        // back, well inside the 10 s window.
        for (int i = 0; i < 3; i++) {
            view(activity, R.id.settings_new_bridania_logo).performLongClick();
        }
        assertEquals(DeveloperViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clicking while logged in clears the current token and turns the same button back to "Log
        // in".
        click(activity, R.id.settings_new_facebook_custom_login);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Log in", facebook.getText().toString());
    }

    @Test
    public void scheduleSyncLogsInWithUserAndPasswordAndOut() throws Exception {
        // Sync is switched on with a sync mode, and one response with no scheduled event ids is
        // queued for the login call.
        TestData.importSettings("{\"Features\": {\"SyncMyScheduleEnabled\": true, \"SyncMode\": \"NOVA\"}}");
        server.enqueue(new MockResponse().setBody("{\"ScheduledEventIds\": []}"));
        SettingsActivity activity = open();
        Button sync = (Button) view(activity, R.id.settings_schedule_syncing_button);
        assertEquals("Log in", sync.getText().toString());

        click(activity, R.id.settings_schedule_syncing_button);
        // The login dialog is found by its fragment tag. Its two fields are filled before the
        // positive button is pressed.
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UserPassDialogFragment");
        ((EditText) login.getDialog().findViewById(R.id.username_box)).setText("fan");
        ((EditText) login.getDialog().findViewById(R.id.password_box)).setText("secret");
        ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Login runs off the main thread, so the test waits for the button text before checking
        // the request path and the stored username.
        SettingsData.await(() -> sync.getText().toString().equals("Log out"));
        assertEquals("/api/Schedule.svc", server.takeRequest().getPath());
        assertEquals("fan", PreferencesFactory.getActiveAppPreferences().getSyncUsername());
        assertTrue(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());

        // Logging out needs no wait: the button text, the logged-in flag and the username are all
        // reset by the time the click returns.
        click(activity, R.id.settings_schedule_syncing_button);
        assertEquals("Log in", sync.getText().toString());
        assertFalse(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());
        assertNull(PreferencesFactory.getActiveAppPreferences().getSyncUsername());
    }
}
