/*
 * Checks that beacon rules from a stored configuration become regions monitored by the beacon
 * library, and that the library's callbacks fire the matching groups. setUp reports Bluetooth LE
 * as present, turns the proximity framework on and binds the library's scanning service directly,
 * so binding completes under Robolectric. The test initializes the manager twice, then calls the
 * registered monitor and range notifiers by hand. Finally it sends the stop action to the app's
 * own BeaconService and confirms the manager unbinds and drops its regions.
 */
package com.bridania.master.proximity.manager.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.GroupStatus;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FestBeaconManagerTest {

    static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /** Beacon rule 2 fires on entry (OR group 7), beacon rule 3 on exit (OR group 8); rule 1 is a geofence. */
    static final String CONFIG = "{\"rules\":["
            + "{\"id\":1,\"type\":\"geofence\",\"mode\":\"entry\",\"latitude\":41.6,\"longitude\":-87.6,\"radius\":100},"
            + "{\"id\":2,\"type\":\"beacon\",\"mode\":\"entry\",\"uuid\":\"" + UUID + "\",\"major\":1,\"minor\":2},"
            + "{\"id\":3,\"type\":\"beacon\",\"mode\":\"exit\",\"uuid\":\"" + UUID + "\",\"major\":1,\"minor\":3}],"
            + "\"groups\":[{\"id\":7,\"mode\":\"OR\",\"ruleIds\":[2]},{\"id\":8,\"mode\":\"OR\",\"ruleIds\":[3]}]}";

    Application app;

    @Before
    public void setUp() {
        TestData.freshProcess();
        ProximityManager.instance = null;
        FestBeaconManager.INSTANCE = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        PreferencesFactory.getActiveAppSpecificPreferences().putBoolean("ProximityFrameworkEnabled", true);
        // the beacon library's scanning service, bound as the system would
        org.altbeacon.beacon.service.BeaconService service = Robolectric.setupService(org.altbeacon.beacon.service.BeaconService.class);
        // Any bindService to the library's service component now receives this service's binder,
        // so the beacon manager's bind succeeds when the looper is idled.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, org.altbeacon.beacon.service.BeaconService.class), service.onBind(new Intent()));
    }

    Beacon beacon(int minor) {
        // A beacon with major 1 and the given minor; rule 2 matches minor 2, rule 3 matches minor
        // 3, and any other minor matches no rule.
        return new Beacon.Builder().setId1(UUID).setId2("1").setId3(String.valueOf(minor)).setRssi(-61).build();
    }

    @Test
    public void beaconRulesAreWatchedAndFireOnEnterAndExit() throws Exception {
        ProximityManager.storeConfiguration(new JSONObject(CONFIG));
        ProximityManager.getInstance().initializeBeaconManager();
        shadowOf(Looper.getMainLooper()).idle();
        // set up again, as on the next opt-in: one listener each still
        ProximityManager.getInstance().initializeBeaconManager();
        shadowOf(Looper.getMainLooper()).idle();

        FestBeaconManager beacons = FestBeaconManager.getInstance();
        assertTrue(beacons.isBeaconBound());
        // Only beacon rules 2 and 3 get regions, in configuration order, and each region's id is
        // its rule id; geofence rule 1 has none.
        assertEquals(2, beacons.regions.size());
        Region entryRegion = beacons.regions.get(0);
        assertEquals("2", entryRegion.getUniqueId());

        // After two initializations there is still one monitor notifier, so a single region event
        // is not handled twice.
        assertEquals(1, beacons.beaconManager.getMonitoringNotifiers().size());
        MonitorNotifier monitor = beacons.beaconManager.getMonitoringNotifiers().iterator().next();
        RangeNotifier range = beacons.beaconManager.getRangingNotifiers().iterator().next();
        // Entering the region alone does not fire entry rule 2: a ranged beacon with minor 9
        // leaves group 7 absent, and one with minor 2 completes it.
        monitor.didEnterRegion(entryRegion);
        range.didRangeBeaconsInRegion(Collections.singletonList(beacon(9)), entryRegion);
        assertNull(GroupStatus.getGroupStatusForGroupId(7));
        range.didRangeBeaconsInRegion(Collections.singletonList(beacon(2)), entryRegion);
        assertTrue(GroupStatus.getGroupStatusForGroupId(7).finishTime > 0);

        // Exit rule 3 fires on the region exit alone, with no ranging.
        monitor.didExitRegion(beacons.regions.get(1));
        assertTrue(GroupStatus.getGroupStatusForGroupId(8).finishTime > 0);

        // the notification's stop action
        Robolectric.buildService(BeaconService.class, new Intent(app, BeaconService.class).setAction("stop_service"))
                .create().startCommand(0, 1);
        // The stop action must unbind the manager and clear its region list.
        assertFalse(beacons.isBeaconBound());
        assertTrue(beacons.regions.isEmpty());
    }
}
