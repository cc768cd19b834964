/*
 * Keeps each database in a static field, or app databases in a SparseArray keyed by app id, and
 * opens it with the application context on first request. The getters are synchronized on the
 * class, so two threads asking at once get the same instance. Nothing here closes or evicts a
 * database, so each stays open once made.
 */
package com.bridania.master.database;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

/**
 * Opens each database once and hands out the same instance afterwards: one app database per app
 * id, and one user, global and proximity database for the whole install.
 */
public class DatabaseFactory {

    public static final SparseArray<Database> appDatabases = new SparseArray<>();
    public static Database userDatabase;
    public static Database globalDatabase;
    public static Database proximityDatabase;

    /**
     * The app database of the active app.
     */
    public static Database getAppDatabase() {
        // Reads the active app id on every call, so switching apps returns the other app's cached
        // database.
        return getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId());
    }

    public static synchronized Database getAppDatabase(int appId) {
        Database database = appDatabases.get(appId);
        if (database == null) {
            // Example: app id 7 opens app_7.db, and later calls for 7 return that same instance.
            database = new AppDatabase(ContextHelper.getApplicationContext(), "app_" + appId + ".db");
            appDatabases.put(appId, database);
        }
        return database;
    }

    /**
     * Likes, tries, the schedule and the chosen categories, which a data reset keeps.
     */
    public static synchronized Database getUserDatabase() {
        if (userDatabase == null) {
            userDatabase = new UserDatabase(ContextHelper.getApplicationContext(), UserDatabase.NAME);
        }
        return userDatabase;
    }

    /**
     * The master app's news and feed, read in FEST_PROMOTER mode.
     */
    public static synchronized Database getGlobalDatabase() {
        if (globalDatabase == null) {
            // The global database reuses the AppDatabase class with a fixed file name.
            globalDatabase = new AppDatabase(ContextHelper.getApplicationContext(), "global.db");
        }
        return globalDatabase;
    }

    public static synchronized Database getProximityDatabase() {
        if (proximityDatabase == null) {
            proximityDatabase = new ProximityDatabase(ContextHelper.getApplicationContext(), ProximityDatabase.NAME);
        }
        return proximityDatabase;
    }
}
