/*
 * Immutable holder for the scan settings: one Ranging block with the run and pause times, three
 * scan-type switches, the regions to look for and a Filter. ScanController.updateSettings hands
 * one instance, as the obj of a BT_SETTINGS_MESSAGE, to every registered observer, so all
 * observers read the same object.
 */
package net.pelvevik.androidcolocator.messaging;

import java.util.List;

/**
 * The scan settings the CoLocator server sends for Android devices.
 */
public final class AndroidBeaconSettings {
    public final Ranging ranging;

    public AndroidBeaconSettings(Ranging ranging) {
        this.ranging = ranging;
    }

    /**
     * How to scan: each scan runs maxRunTime ms, with minOffTime ms between scans; which
     * advertisements to look for, and in which regions.
     */
    public static final class Ranging {
        /**
         * All settings fields are boxed, so each may be null; unboxing a null one into an int or
         * boolean throws NullPointerException.
         */
        public final Integer maxRunTime;
        public final Integer minOffTime;
        public final Boolean nonBeaconScan;
        public final Boolean eddystoneScan;
        public final Boolean iBeaconScan;
        /**
         * The list is kept by reference, not copied, so later changes the caller makes to it are
         * seen here.
         */
        public final List<BeaconRegion> regions;
        public final Filter filter;

        public Ranging(Integer maxRunTime, Integer minOffTime, Boolean nonBeaconScan, Boolean eddystoneScan,
                       Boolean iBeaconScan, List<BeaconRegion> regions, Filter filter) {
            this.maxRunTime = maxRunTime;
            this.minOffTime = minOffTime;
            this.nonBeaconScan = nonBeaconScan;
            this.eddystoneScan = eddystoneScan;
            this.iBeaconScan = iBeaconScan;
            this.regions = regions;
            this.filter = filter;
        }
    }

    /**
     * With maxObservations and windowSize (ms) set, observations are sent once per window, at most
     * maxObservations of each kind; beacons in excludeRegions are dropped.
     */
    public static final class Filter {
        public final Integer maxObservations;
        public final Integer windowSize;
        public final List<BeaconRegion> excludeRegions;

        public Filter(Integer maxObservations, Integer windowSize, List<BeaconRegion> excludeRegions) {
            this.maxObservations = maxObservations;
            this.windowSize = windowSize;
            this.excludeRegions = excludeRegions;
        }
    }
}
