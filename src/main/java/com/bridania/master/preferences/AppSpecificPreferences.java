/*
 * Exposes one app's shared app_prefs_ file, so feed values can be stored under their own names
 * through the inherited put methods.
 */
package com.bridania.master.preferences;

/**
 * Values of the feed's AppSpecific block (and section keys no branch claims), stored under their
 * own JSON names in the app's preference file.
 */
public class AppSpecificPreferences extends BaseProjectAccessiblePreferences {

    AppSpecificPreferences(int appId) {
        super(APP_FILE_PREFIX + appId);
    }
}
