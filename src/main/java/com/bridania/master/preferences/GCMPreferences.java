/*
 * Keeps this install's push registration in the gcm_prefs file: the registration id, the app
 * version code it was saved with, and the sender id. All apps share the file, so the values do not
 * change when the active app changes. Each value falls back to its own default when its key is
 * absent.
 */
package com.bridania.master.preferences;

import com.bridania.master.R;
import com.bridania.master.util.ContextHelper;

/**
 * The push registration of this install.
 */
public class GCMPreferences extends BaseProjectAccessiblePreferences {

    private static final String KEY_REGISTRATION_ID = "gcm_registration_id";
    private static final String KEY_PREVIOUS_APP_VERSION = "gcm_previous_app_version";
    private static final String KEY_SENDER = "gcm_sender";

    GCMPreferences() {
        super("gcm_prefs");
    }

    /**
     * "" when the device is not registered.
     */
    public String getGCMRegistrationId() {
        return prefs().getString(KEY_REGISTRATION_ID, "");
    }

    public void setGCMRegistrationId(String registrationId) {
        // null makes put remove the key, so getGCMRegistrationId goes back to "".
        put(KEY_REGISTRATION_ID, registrationId);
    }

    /**
     * The app version code the registration id was saved with; -1 when none was recorded.
     */
    public int getPreviousAppVersion() {
        return prefs().getInt(KEY_PREVIOUS_APP_VERSION, -1);
    }

    public void setPreviousAppVersion(int appVersion) {
        // Stored as an int entry, so getPreviousAppVersion reads it back with getInt.
        put(KEY_PREVIOUS_APP_VERSION, appVersion);
    }

    /**
     * The sender the push registration is made for; the app's gcm_sender_id when none is set.
     */
    public String getGCMSender() {
        // The resource string is looked up on every call, even when a sender is stored, because
        // Java evaluates the default argument before getString runs.
        return prefs().getString(KEY_SENDER, ContextHelper.getApplicationContext().getString(R.string.gcm_sender_id));
    }
}
