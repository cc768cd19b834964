/*
 * Stores per-app event choices in the app's shared app_prefs_ file, joining a key prefix to each
 * type or event id; for example, event type 7 becomes event_type_filter_7.
 */
package com.bridania.master.preferences;

/**
 * Per-app event settings of the user: which event types the lineup shows, and the alerts kept
 * here before they moved to the EventAlert table.
 */
public class EventPreferences extends BaseProjectAccessiblePreferences {

    private static final String KEY_FILTER_PREFIX = "event_type_filter_";
    private static final String KEY_EVENT_ALERT_PREFIX = "event_alert_";

    EventPreferences(int appId) {
        super(APP_FILE_PREFIX + appId);
    }

    /**
     * Whether events of this type are shown; every type is shown until turned off.
     */
    public boolean isFilterOn(long eventTypeId) {
        return prefs().getBoolean(KEY_FILTER_PREFIX + eventTypeId, true);
    }

    public void setFilterOn(long eventTypeId, boolean on) {
        put(KEY_FILTER_PREFIX + eventTypeId, on);
    }

    public void removeEventAlert(long eventId) {
        // null makes put remove the key, clearing the alert once stored for this event.
        put(KEY_EVENT_ALERT_PREFIX + eventId, null);
    }
}
