/*
 * Checks the health-check screen reached from Settings: its Bluetooth, location and
 * location-services statuses, the Bluetooth button, and a status that changes while the screen is
 * open. setUp enables the app-specific proximity flag and user presence, turns the shadow
 * Bluetooth adapter off and the GPS provider on. The screen therefore starts with a check still
 * waiting on Bluetooth, and tearDown turns Bluetooth back on.
 */
package com.bridania.master.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsHealthCheckTest {

    @Before
    public void setUp() {
        TestData.freshProcess();
        PreferencesFactory.getActiveAppSpecificPreferences().putBoolean("ProximityFrameworkEnabled", true);
        PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // lets a waiting HealthCheckRunnable end
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void settingsRowOpensTheChecksWhichFollowBluetooth() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_health_check_button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsHealthCheckActivity.class.getName(), intent.getComponent().getClassName());

        SettingsHealthCheckActivity activity = Robolectric.buildActivity(SettingsHealthCheckActivity.class, intent).setup().get();
        TextView bluetooth = activity.findViewById(R.id.health_check_bluetooth_status);
        assertEquals("Off", bluetooth.getText().toString());
        // Location reads Off even though the GPS provider is enabled; it is a separate check from
        // location services.
        assertEquals("Off", ((TextView) activity.findViewById(R.id.health_check_location_status)).getText().toString());
        assertEquals("On", ((TextView) activity.findViewById(R.id.health_check_location_services_status)).getText().toString());

        activity.findViewById(R.id.health_check_bluetooth_button).performClick();
        // The button only asks the system to enable Bluetooth through ACTION_REQUEST_ENABLE, and
        // the shadow adapter stays off until the test turns it on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        // Bluetooth turned on while the screen is open: the waiting check shows it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The status changes through the waiting check rather than at once, so it is polled
        // instead of asserted directly.
        SettingsData.await(() -> bluetooth.getText().toString().equals("On"));
    }
}
