/*
 * Reads, from one app's store, whether a POI counts as verified, using a boolean kept under
 * "poi_verified_" plus the POI id. An absent key reads as false.
 */
package com.bridania.master.preferences;

/**
 * Per-app progress of the POI explore (scavenger hunt) mode.
 */
public class PoiExplorePreferences extends BaseProjectAccessiblePreferences {

    private static final String KEY_POI_VERIFIED_PREFIX = "poi_verified_";

    PoiExplorePreferences(int appId) {
        super(APP_FILE_PREFIX + appId);
    }

    public boolean getIsPOIVerified(long poiId) {
        return prefs().getBoolean(KEY_POI_VERIFIED_PREFIX + poiId, false);
    }
}
