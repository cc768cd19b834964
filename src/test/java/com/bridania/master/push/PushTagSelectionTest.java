/*
 * Covers choosing push topics in three places: the settings screen, the onboarding step and the
 * on-site opt-in. Each test starts a fresh process, takes the mock server from SettingsData with
 * fail-fast set, and imports the feed the topic list is built from. The open helper waits until
 * the selection list has its adapter, since the topics load asynchronously; click presses a button
 * and drains the main looper. tearDown resets the API client and shuts the server down so no test
 * reaches another test's server.
 */
package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.model.PushTag;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.settings.SettingsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

@RunWith(RobolectricTestRunner.class)
public class PushTagSelectionTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        ProximityManager.instance = null;
        FestBeaconManager.INSTANCE = null;
        server = SettingsData.server();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        SettingsData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        // The client is reset before shutdown so no later test keeps using this server's address.
        SettingsData.resetApiClient();
        server.shutdown();
    }

    static PushTagSelectionActivity open(Intent intent) throws Exception {
        final PushTagSelectionActivity activity = Robolectric.buildActivity(PushTagSelectionActivity.class, intent).setup().get();
        SettingsData.await(() -> ((ListView) activity.findViewById(R.id.push_tag_list_view)).getAdapter() != null);
        return activity;
    }

    static void click(PushTagSelectionActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsRowOpensTheTopicsAndSaveStoresThemAndRegisters() throws Exception {
        // With the prefix "fest_", the list shows only the prefixed topics that are not ad hoc, so
        // it holds 2 entries.
        PreferencesFactory.getGlobalPreferences().setPushNotificationPreffix("fest_");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_push_button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LaunchManager.getPushTagSelectionActivityClass(settings).getName(), intent.getComponent().getClassName());
        // The default of true makes this assertion fail if the extra is missing; from settings,
        // the on-site option is off.
        assertFalse(intent.getBooleanExtra(PushTagSelectionActivity.EXTRA_USE_ONSITE, true));

        PushTagSelectionActivity activity = open(intent);
        ListView list = activity.findViewById(R.id.push_tag_list_view);
        // the prefixed, not ad hoc topics, shown without the prefix
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Music", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.push_tag_name)).getText().toString());

        // Clicking the second row selects it; after saving, only tag 2 is registered and tag 1 is
        // not.
        list.getAdapter().getView(1, null, list).performClick();
        click(activity, R.id.push_tag_save_btn);

        assertTrue(PushTag.getTagFromId(2).isRegistered());
        assertFalse(PushTag.getTagFromId(1).isRegistered());
        assertTrue(PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled());
        // Saving with a topic chosen turns push on and starts the registration service.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onboardingStepSubscribesToEveryTopicOrToNone() throws Exception {
        assertTrue(LaunchManager.getOnboardingSteps(RuntimeEnvironment.getApplication()).contains(PushTagSelectionFragment.class));
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        SettingsData.await(() -> ((ListView) onboarding.findViewById(R.id.push_tag_list_view)).getAdapter() != null);

        onboarding.findViewById(R.id.onboarding_pushtag_accept_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting registers all 3 topics, more than the 2 the prefixed settings list shows.
        assertEquals(3, PushTag.getAllRegisteredTagsAsList(1).size());
        assertTrue(PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled());
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnboardingCompleted());
        // Accepting also completes onboarding and opens the main tab screen.
        assertEquals(FestTabActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());

        // "Not now" unsubscribes from all and turns push off
        OnboardingActivity again = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        SettingsData.await(() -> ((ListView) again.findViewById(R.id.push_tag_list_view)).getAdapter() != null);
        again.findViewById(R.id.onboarding_pushtag_disable_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PushTag.getAllRegisteredTagsAsList(1).size());
        assertFalse(PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled());
    }

    @Test
    public void onSiteOptInAsksForBluetoothThenTurnsPresenceOn() throws Exception {
        // The framework is on and every location permission, background included, is granted, so
        // Bluetooth is the only thing left to ask for.
        PreferencesFactory.getActiveAppSpecificPreferences().putBoolean("ProximityFrameworkEnabled", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushTagSelectionActivity.class)
                .putExtra(PushTagSelectionActivity.EXTRA_USE_ONSITE, ProximityManager.hasProximityFrameworkEnabled());

        // Bluetooth off: declining it saves without on-site mode
        PushTagSelectionActivity declined = open(intent);
        // On-site mode is switched on before saving in both runs.
        click(declined, R.id.push_tag_on_site_status_btn);
        click(declined, R.id.push_tag_save_btn);
        // With Bluetooth off, saving asks to enable it; the negative button declines, and the
        // screen still finishes but presence stays off.
        AlertDialog bluetooth = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        bluetooth.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferencesFactory.getGlobalPreferences().getUserHasPresenceEnabled());
        assertTrue(declined.isFinishing());

        // Bluetooth on: the presence rules are fetched, then presence is on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PushTagSelectionActivity activity = open(intent);
        click(activity, R.id.push_tag_on_site_status_btn);
        click(activity, R.id.push_tag_save_btn);
        // The activity finishes only after the presence work completes, so the test waits rather
        // than asserting at once.
        SettingsData.await(activity::isFinishing);
        assertTrue(PreferencesFactory.getGlobalPreferences().getUserHasPresenceEnabled());
        assertTrue(ProximityManager.getInstance().isPresenceEnabled());
    }
}
