/*
 * Lazily creates and caches the preference wrappers: three app-wide singletons, and five per-app
 * kinds kept in SparseArrays keyed by app id. Each per-app getter reads
 * GlobalPreferences.getActiveAppId() when called and returns the cached wrapper for that id,
 * creating it on the first request. Switching the active app therefore yields another wrapper,
 * while the earlier ones stay cached. Every getter is static synchronized on the class, and that
 * lock guards both the lazy fields and the SparseArrays.
 */
package com.bridania.master.preferences;

import android.util.SparseArray;

/**
 * Hands out the preference wrappers. The app-scoped ones are kept per app id; the active ones
 * belong to GlobalPreferences.getActiveAppId().
 */
public class PreferencesFactory {

    private static GlobalPreferences sGlobalPreferences;
    private static FestUserPreferences sFestUserPreferences;
    private static GCMPreferences sGCMPreferences;
    /**
     * Keyed by app id, and no entry is ever removed, so one wrapper per app id lives for the rest
     * of the process.
     */
    private static final SparseArray<AppPreferences> sAppPreferences = new SparseArray<>();
    private static final SparseArray<SocialPreferences> sSocialPreferences = new SparseArray<>();
    private static final SparseArray<AppSpecificPreferences> sAppSpecificPreferences = new SparseArray<>();
    private static final SparseArray<EventPreferences> sEventPreferences = new SparseArray<>();
    private static final SparseArray<PoiExplorePreferences> sPoiExplorePreferences = new SparseArray<>();

    /**
     * The per-app getters call this while already holding the class lock, which Java's reentrant
     * monitors allow.
     */
    public static synchronized GlobalPreferences getGlobalPreferences() {
        if (sGlobalPreferences == null) {
            sGlobalPreferences = new GlobalPreferences();
        }
        return sGlobalPreferences;
    }

    public static synchronized FestUserPreferences getFestUserPreferences() {
        if (sFestUserPreferences == null) {
            sFestUserPreferences = new FestUserPreferences();
        }
        return sFestUserPreferences;
    }

    public static synchronized GCMPreferences getGCMPreferences() {
        if (sGCMPreferences == null) {
            sGCMPreferences = new GCMPreferences();
        }
        return sGCMPreferences;
    }

    public static synchronized AppPreferences getActiveAppPreferences() {
        // The id is read under the same lock as the cache, so the id and the wrapper match. For
        // example, with active id 7 the first call stores AppPreferences(7), and later calls
        // return that object until the active id changes.
        final int appId = getGlobalPreferences().getActiveAppId();
        AppPreferences prefs = sAppPreferences.get(appId);
        if (prefs == null) {
            prefs = new AppPreferences(appId);
            sAppPreferences.put(appId, prefs);
        }
        return prefs;
    }

    public static synchronized SocialPreferences getActiveSocialPreferences() {
        final int appId = getGlobalPreferences().getActiveAppId();
        SocialPreferences prefs = sSocialPreferences.get(appId);
        if (prefs == null) {
            prefs = new SocialPreferences(appId);
            sSocialPreferences.put(appId, prefs);
        }
        return prefs;
    }

    public static synchronized AppSpecificPreferences getActiveAppSpecificPreferences() {
        final int appId = getGlobalPreferences().getActiveAppId();
        AppSpecificPreferences prefs = sAppSpecificPreferences.get(appId);
        if (prefs == null) {
            prefs = new AppSpecificPreferences(appId);
            sAppSpecificPreferences.put(appId, prefs);
        }
        return prefs;
    }

    /**
     * Lacks "Active" in its name, but it is keyed by the active app id like the other per-app
     * getters.
     */
    public static synchronized EventPreferences getEventPreferences() {
        final int appId = getGlobalPreferences().getActiveAppId();
        EventPreferences prefs = sEventPreferences.get(appId);
        if (prefs == null) {
            prefs = new EventPreferences(appId);
            sEventPreferences.put(appId, prefs);
        }
        return prefs;
    }

    public static synchronized PoiExplorePreferences getActivePoiExplorePreferences() {
        final int appId = getGlobalPreferences().getActiveAppId();
        PoiExplorePreferences prefs = sPoiExplorePreferences.get(appId);
        if (prefs == null) {
            prefs = new PoiExplorePreferences(appId);
            sPoiExplorePreferences.put(appId, prefs);
        }
        return prefs;
    }
}
