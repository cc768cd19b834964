/*
 * Scans for iBeacon advertisements with the AltBeacon library and turns sightings of configured
 * beacon rules into proximity rule triggers. The app calls init once, then moveToForeground or
 * moveToBackground. Both run configureScanner, which rebuilds the parsers, the scan timing and the
 * foreground-service mode before binding. The library answers the bind by calling
 * onBeaconServiceConnect, which loads the beacon rules into monitored regions and installs the
 * notifiers. A region entry starts ranging, the first matching ranged beacon fires an enter
 * trigger with its RSSI and stops ranging, and a region exit fires an exit trigger.
 */
package com.bridania.master.proximity.manager.beacon;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.NotificationChannelUtils;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class FestBeaconManager implements BeaconConsumer {

    /**
     * Set by init and returned by getInstance; it is null until init has run.
     */
    public static FestBeaconManager INSTANCE;
    /**
     * Identifier of the persistent notification handed to the library when scanning runs as a
     * foreground service.
     */
    public static final int NOTIFICATION_ID = 753;

    /**
     * Regions currently monitored, one per accepted beacon rule, with the rule id as the region's
     * unique id; configureScanner and removeAllRules replace it with a fresh list.
     */
    public List<Region> regions;
    public Context context;
    public BeaconManager beaconManager;


    //region Constructor
    public FestBeaconManager(Context context) {
        this.context = context;
        // The library's manager is application-wide, so every instance of this class shares the
        // same scanner state.
        this.beaconManager = BeaconManager.getInstanceForApplication(this.getApplicationContext());
    }    //endregion

    //region Static Initialize

    public static FestBeaconManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, keep the
     * existing one.
     */
    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FestBeaconManager(context);
        }
    }    //endregion

    /**
     * Rebuilds the whole scanner setup and binds again; regions are only set up once the library
     * calls onBeaconServiceConnect.
     */
    public final void configureScanner(boolean inForeground) {
        regions = new ArrayList<>();

        // Unbinding first is required because AltBeacon throws IllegalStateException if
        // foreground-service scanning is switched while a consumer is bound.
        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }

        // Clear parser library
        beaconManager.getBeaconParsers().clear();

        // iBeacon layout
        String iBeaconLayout = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";

        // After the clear above, this is the only registered layout, so only iBeacon frames are
        // decoded.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(iBeaconLayout));

        // Enable background scanning optimization
        BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this.getApplicationContext());

        // The foreground cycle is 11000 ms of scanning plus a 1000 ms pause, 12 s in all; the
        // background cycle below is 30000 plus 5000, giving an exit period of 35000 ms.
        beaconManager.setForegroundScanPeriod(11000); // time in ms scan length
        beaconManager.setForegroundBetweenScanPeriod(1000); // time in ms between end of scan and start of the next
        beaconManager.setBackgroundScanPeriod(30000); // time in ms scan length
        beaconManager.setBackgroundBetweenScanPeriod(5000); // time in ms between end of scan and start of the next
        // A region counts as exited after one full background cycle without a sighting, so the
        // gaps between scans do not cause exits. Re-entry restarts ranging.
        BeaconManager.setRegionExitPeriod(beaconManager.getBackgroundScanPeriod() + beaconManager.getBackgroundBetweenScanPeriod());
        // With persistence off, region states are not restored after a restart, so a region the
        // device is already inside is reported as a fresh entry.
        beaconManager.setRegionStatePersistenceEnabled(false);  // Disable region state persistence
        // Scanning runs in the library's own service instead of scheduled jobs, which
        // foreground-service scanning relies on.
        beaconManager.setEnableScheduledScanJobs(false);

        if (inForeground) {
            // The notification's stop action sends this intent to BeaconService with the
            // stop_service action.
            Intent stopIntent = new Intent(this.context, BeaconService.class);
            stopIntent.setAction("stop_service");

            final Intent settingsIntent = new Intent(this.getApplicationContext(), SplashAppActivity.class);
            final PendingIntent settingsPendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntent destroyPendingIntent = PendingIntent.getService(this.context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationChannelUtils.createNotificationChannel(this.getApplicationContext(), "_beacons",
                    this.context.getString(R.string.presence), true, false, 3);

            // Configure stop action
            Notification notification = new NotificationCompat.Builder(this.getApplicationContext(),
                                                             "_beacons")
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(PreferencesFactory.getGlobalPreferences().getFestivalName())
                    .setContentText(this.context.getString(R.string.beacon_notification_message))
                    .addAction(R.drawable.close_ic, this.context.getString(R.string.stop_beacon_scanning), destroyPendingIntent)
                    .setContentIntent(settingsPendingIntent)
                    .build();

            // Must run before the bind at the end of this method, for the reason given at the
            // unbind above.
            beaconManager.enableForegroundServiceScanning(notification, NOTIFICATION_ID);
        } else {
            beaconManager.disableForegroundServiceScanning();
        }

        // Binding is asynchronous; rules are only installed when onBeaconServiceConnect runs.
        beaconManager.bind(this);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return this.getApplicationContext().bindService(intent, serviceConnection, i);
    }

    /**
     * Returns the context given to the constructor, which may be an activity or service context
     * rather than the application's.
     */
    @Override
    public Context getApplicationContext() {
        return this.context;
    }

    /**
     * Both switches redo the full setup, including unbinding and replacing the regions list.
     */
    public void moveToBackground() {
        this.configureScanner(false);
    }

    public void moveToForeground() {
        this.configureScanner(true);
    }

    /**
     * Runs after every bind; the rules are rebuilt first, then both notifier lists are replaced.
     */
    @Override
    public void onBeaconServiceConnect() {

        // Add new rules.
        this.updateRules();

        // The notifiers of an earlier bind would report every event a second time.
        this.beaconManager.removeAllMonitorNotifiers();
        this.beaconManager.removeAllRangeNotifiers();

        this.beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    // Ranging starts only inside an entered region, so RSSI readings are taken
                    // only while a matching beacon has been seen.
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Exit triggers carry proximity 0 because no beacon reading goes with them.
            @Override
            public void didExitRegion(Region region) {
                //send trigger event and then clear
                triggerRegionRule(region.getUniqueId(), false, 0);

                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
            }
        });

        // On the first ranged beacon matching the region, trigger its rule and stop ranging.
        this.beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                if (collection.size() > 0) {
                    for (Beacon beacon : collection) {
                        if (region.matchesBeacon(beacon)) {
                            // The beacon's RSSI is passed unchanged as the proximity; a reading of
                            // -70 reaches triggerRule as -70.
                            triggerRegionRule(region.getUniqueId(), true, beacon.getRssi());

                            try {
                                beaconManager.stopRangingBeaconsInRegion(region);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only one trigger per report. Ranging is stopped, so another enter
                            // trigger needs the region to be exited and entered again.
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Stops monitoring and ranging only while bound. A RemoteException ends the loop early and
     * leaves later regions running, yet the list is still reset.
     */
    public void removeAllRules() {
        if (this.isBeaconBound()) {
            try {
                for (Region region : this.regions) {
                    beaconManager.stopMonitoringBeaconsInRegion(region);
                    beaconManager.stopRangingBeaconsInRegion(region);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        this.regions = new ArrayList<>();
    }

    /**
     * Unbinds before removeAllRules, so by then isBeaconBound is false and removeAllRules only
     * clears the list.
     */
    public void stop() {
        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }

        beaconManager.disableForegroundServiceScanning();
        removeAllRules();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        this.getApplicationContext().unbindService(serviceConnection);
    }

    /**
     * Does nothing unless bound, which holds when called from onBeaconServiceConnect; each run
     * clears all regions and rebuilds them from the stored rules.
     */
    public void updateRules() {

        if (this.beaconManager != null && this.beaconManager.isBound(this)) {
            this.removeAllRules();
            final List<Rule> rules = Rule.retrieveAll();

            for (Rule rule : rules) {
                if (rule.type == Rule.Type.beacon) {
                    // Major and minor are two-byte fields in the iBeacon layout, so a value above
                    // 65535, such as 70000, can never match and the rule is skipped.
                    if (rule.major > 65535 || rule.minor > 65535) {
                        continue;
                    }

                    // The region id is the rule id as text, and triggerRegionRule later hands it
                    // to ProximityManager.
                    final Region region = new Region(String.valueOf(rule.id),
                            Identifier.fromUuid(UUID.fromString(rule.uuid)),
                            Identifier.fromInt(rule.major),
                            Identifier.fromInt(rule.minor));

                    // Skip identical regions
                    if (this.regions.contains(region)) {
                        continue;
                    }

                    this.regions.add(region);

                    // Start monitoring for a beacon in the region we care about
                    if (this.isBeaconBound()) {
                        try {
                            this.beaconManager.startMonitoringBeaconsInRegion(region);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    //region Helpers
    public final boolean isBeaconBound() {
        return this.beaconManager.isBound(this);
    }

    /**
     * Forwards to the ProximityManager singleton; enter is false on a region exit, with proximity
     * 0.
     */
    public final void triggerRegionRule(String beaconRegionId, boolean enter, int proximity) {
        ProximityManager.getInstance().triggerRule(beaconRegionId, enter, proximity);
    }


    //endregion
}
