/*
 * Holds install-wide settings in the global_prefs file: service addresses, the active and master
 * app ids, device identity, build modes, feature switches and the user's own choices. Most getters
 * read one key with a literal, constant or resource default. Most setters go through put, so
 * storing null clears a key and brings that default back. Enums are stored by name and parsed with
 * valueOf. A few getters delegate to the active app's preferences through PreferencesFactory, and
 * the sharing setters commit synchronously so they can report success.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.util.ContextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Settings of the install, shared by all apps: which app is active, where the festival server is,
 * the modes of the build and the user's own choices.
 */
public class GlobalPreferences extends BaseProjectAccessiblePreferences {

    /**
     * Stored as the constant's name and parsed by getAppMode with valueOf, so renaming a constant
     * makes an already saved old name fail to parse.
     */
    public enum AppMode {
        /** One festival app. */
        FEST_APP,
        FEST_TOUR,
        FEST_PROMOTER
    }

    /**
     * This class only reads it, by name, with TABS as the default when nothing is stored.
     */
    public enum MenuMode {
        TABS,
        SLIDEIN
    }

    /**
     * Stored by name through setSyncMode; NONE is read back when no mode has been set.
     */
    public enum SyncMode {
        NONE,
        DO_STUFF,
        NOVA
    }

    /**
     * How the radio's now-playing info is read; the order matters, the player picks its parser
     * by ordinal.
     */
    public enum RadioParseMode {
        /**
         * Since the player picks by ordinal, a new constant belongs at the end; inserting one
         * earlier shifts the ordinal of every constant after it.
         */
        NONE,
        OSL,
        IHEART,
        DEFAULT
    }

    /**
     * Used when server_host is absent; it has no trailing slash, the form getServerHost promises.
     */
    public static final String DEFAULT_SERVER_HOST = "https://services.example";
    /**
     * Fallback of getMasterAppId, and through it of getActiveAppId, when neither key is stored.
     */
    public static final int DEFAULT_APP_ID = 1;
    /** Device type id of Android for the festival server. */
    public static final int ANDROID_DEVICE_TYPE = 2;

    /**
     * Key names in global_prefs; changing one leaves the value saved under the old name unread,
     * and the getter falls back to its default.
     */
    private static final String KEY_SERVER_HOST = "server_host";
    private static final String KEY_ASSETS_URL = "assets_url";
    private static final String KEY_GAME_HOST = "game_host";
    private static final String KEY_ACTIVE_APP_ID = "active_app_id";
    private static final String KEY_MASTER_APP_ID = "master_app_id";
    /**
     * The app id is joined on, so app 3's token sits under fest_token_3.
     */
    private static final String KEY_TOKEN_PREFIX = "fest_token_";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_APP_DEVICE_TYPE = "app_device_type";
    private static final String KEY_APP_MODE = "app_mode";
    private static final String KEY_MENU_MODE = "menu_mode";
    private static final String KEY_SYNC_MODE = "sync_mode";
    private static final String KEY_RADIO_PARSE_MODE = "radio_parse_mode";
    private static final String KEY_TAB_ACTIVITY_FILE_NAMES = "tab_activity_file_names";
    private static final String KEY_SOUNDCLOUD_ID = "soundcloud_id";
    private static final String KEY_SOUNDCLOUD_API_URL = "soundcloud_api_url";
    private static final String KEY_SPOTIFY_API_URL = "spotify_api_url";
    private static final String KEY_MUSIC_BACKEND_URL = "music_backend_url";
    private static final String KEY_FEEDBACK_EMAIL_ADDRESS = "feedback_email_address";
    private static final String KEY_PUSH_NOTIFICATION_PREFIX = "push_notification_prefix";
    private static final String KEY_PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled";
    private static final String KEY_APP_SURVEY_URL = "app_survey_url";
    private static final String KEY_SPOTIFY_SIGNUP_URL = "spotify_signup_url";
    private static final String KEY_PRIVACY_POLICY_TEXT = "privacy_policy_text";
    private static final String KEY_PRIVACY_POLICY_URL = "privacy_policy_url";
    private static final String KEY_TERMS_AND_CONDITIONS_TEXT = "terms_and_conditions_text";
    private static final String KEY_TERMS_AND_CONDITIONS_URL = "terms_and_conditions_url";
    private static final String KEY_SHARING_LOCATION = "sharing_location";
    private static final String KEY_SHARING_SCHEDULE = "sharing_schedule";
    private static final String KEY_SHARING_LOCATION_ENABLED = "sharing_location_enabled";
    private static final String KEY_SHARING_SCHEDULE_ENABLED = "sharing_schedule_enabled";
    private static final String KEY_SYNC_BANNER = "sync_banner";
    private static final String KEY_SYNC_MY_SCHEDULE_ENABLED = "sync_my_schedule_enabled";
    private static final String KEY_TICKETS_REMAINING_ENABLED = "tickets_remaining_enabled";
    private static final String KEY_POI_FAVORITING_ENABLED = "poi_favoriting_enabled";
    private static final String KEY_BEACON_SCANNING_ENABLED = "beacon_scanning_enabled";
    private static final String KEY_USER_HAS_PRESENCE_ENABLED = "user_has_presence_enabled";
    private static final String KEY_WEATHER_CELSIUS = "weather_celsius";
    private static final String KEY_ONBOARDING_COMPLETED = "onboarding_completed";
    /**
     * These two keys hold the long bits of doubles written through put, so they must be read with
     * getDouble, as the latitude and longitude getters do.
     */
    private static final String KEY_LATITUDE = "last_known_latitude";
    private static final String KEY_LONGITUDE = "last_known_longitude";
    private static final String KEY_SHORT_URL_HOST = "short_url_host";

    GlobalPreferences() {
        super("global_prefs");
    }

    /**
     * Scheme and host of the festival server, without a trailing slash; callers append
     * "/api/...".
     */
    public String getServerHost() {
        return prefs().getString(KEY_SERVER_HOST, DEFAULT_SERVER_HOST);
    }

    public void setServerHost(String serverHost) {
        // Pass the host without a trailing slash; otherwise the paths callers append begin with a
        // double slash.
        put(KEY_SERVER_HOST, serverHost);
    }

    /**
     * Base url of the asset files (FileFetcher), with a trailing slash.
     */
    public String getAssetsUrl() {
        return prefs().getString(KEY_ASSETS_URL, "https://assets.storage.example/festapp/");
    }

    public void setAssetsUrl(String assetsUrl) {
        put(KEY_ASSETS_URL, assetsUrl);
    }

    /**
     * Scheme and host of the trivia game server (TriviaClient), without a trailing slash.
     */
    public String getGameHost() {
        return prefs().getString(KEY_GAME_HOST, "https://game.backend.example");
    }

    public void setGameHost(String gameHost) {
        put(KEY_GAME_HOST, gameHost);
    }

    /**
     * The app whose data and app-scoped preferences are in use; the master app until another is
     * chosen.
     */
    public int getActiveAppId() {
        // The default comes from getMasterAppId. With neither key stored the result is
        // DEFAULT_APP_ID, 1; with only master_app_id stored as 5, it is 5.
        return prefs().getInt(KEY_ACTIVE_APP_ID, getMasterAppId());
    }

    /**
     * The app this build was made for; push tags and registration go to it.
     */
    public int getMasterAppId() {
        // This class never writes master_app_id, so DEFAULT_APP_ID holds unless a value is stored
        // through the public put methods.
        return prefs().getInt(KEY_MASTER_APP_ID, DEFAULT_APP_ID);
    }

    /**
     * The Authorization value for the festival server's calls of that app; "" when none is set.
     */
    public String getTokenForAppId(int appId) {
        return prefs().getString(KEY_TOKEN_PREFIX + appId, "");
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public synchronized String getDeviceId() {
        // synchronized keeps two threads on this instance from each making a different id on first
        // use; the lock is per instance.
        String deviceId = prefs().getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit() writes synchronously, so the id is on disk before it is returned, unlike
            // put, which applies in the background.
            prefs().edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    public int getAppDeviceType() {
        // ANDROID_DEVICE_TYPE, 2, when no device type is stored.
        return prefs().getInt(KEY_APP_DEVICE_TYPE, ANDROID_DEVICE_TYPE);
    }

    /**
     * A mode of the build: res/values app_mode until a setter changes it.
     */
    public AppMode getAppMode() {
        // The default is the app_mode string resource. valueOf throws IllegalArgumentException if
        // the stored or resource text is not exactly an AppMode name.
        return AppMode.valueOf(prefs().getString(KEY_APP_MODE, ContextHelper.getApplicationContext().getString(R.string.app_mode)));
    }

    public void setAppMode(AppMode appMode) {
        // put stores toString(), which for this enum is the constant name, so getAppMode can parse
        // it; null removes the key and the resource default returns.
        put(KEY_APP_MODE, appMode);
    }

    public MenuMode getMenuMode() {
        return MenuMode.valueOf(prefs().getString(KEY_MENU_MODE, MenuMode.TABS.name()));
    }

    public SyncMode getSyncMode() {
        return SyncMode.valueOf(prefs().getString(KEY_SYNC_MODE, SyncMode.NONE.name()));
    }

    public void setSyncMode(SyncMode syncMode) {
        put(KEY_SYNC_MODE, syncMode);
    }

    public RadioParseMode getRadioParseMode() {
        return RadioParseMode.valueOf(prefs().getString(KEY_RADIO_PARSE_MODE, RadioParseMode.NONE.name()));
    }

    public void setRadioParseMode(RadioParseMode radioParseMode) {
        put(KEY_RADIO_PARSE_MODE, radioParseMode);
    }

    /**
     * The "tab_activities" files; the first one holds the main screen's tabs.
     */
    public List<String> getTabActivityFileNameArray() {
        // The default is one file name; a stored empty string gives an empty list, not a list
        // holding one empty name.
        final String names = prefs().getString(KEY_TAB_ACTIVITY_FILE_NAMES, "main_tabs.json");
        // Splitting "a.json,b.json" gives two names. The copy into a new ArrayList makes the
        // result resizable, which the fixed-size Arrays.asList list is not.
        return names.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(TextUtils.split(names, ",")));
    }

    public void setTabActivityFileNameArray(List<String> fileNames) {
        // File names must not contain commas, since they are joined here and split on commas when
        // read; an empty list stores "", which reads back as an empty list.
        put(KEY_TAB_ACTIVITY_FILE_NAMES, TextUtils.join(",", fileNames));
    }

    /**
     * The active app's name from the feed, or the app's label before the feed has set one.
     */
    public String getFestivalName() {
        // Any non-null name from the active app's preferences takes precedence.
        final String appName = PreferencesFactory.getActiveAppPreferences().getAppName();
        if (appName != null) {
            return appName;
        }
        final Context context = ContextHelper.getApplicationContext();
        // Falls back to the application label as the package manager loads it.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getSoundCloudId() {
        // An empty string, not null, when no SoundCloud id is stored.
        return prefs().getString(KEY_SOUNDCLOUD_ID, "");
    }

    /**
     * SoundCloud's resolve address, to which the page url is appended.
     */
    public String getSoundCloudResolveUrl() {
        return prefs().getString(KEY_SOUNDCLOUD_API_URL, SoundcloudApiClient.SOUNDCLOUD_BASE_RADIO_URL);
    }

    public void setSoundCloudResolveUrl(String url) {
        put(KEY_SOUNDCLOUD_API_URL, url);
    }

    /**
     * Base of the Spotify Web API, with a trailing slash.
     */
    public String getSpotifyApiUrl() {
        return prefs().getString(KEY_SPOTIFY_API_URL, "https://api.spotify.com/v1/");
    }

    public void setSpotifyApiUrl(String url) {
        put(KEY_SPOTIFY_API_URL, url);
    }

    /**
     * Base of the music backend that swaps and refreshes Spotify tokens, with a trailing slash;
     * the app id and the call follow.
     */
    public String getMusicBackendUrl() {
        return prefs().getString(KEY_MUSIC_BACKEND_URL, "https://api.music-backend.example/v1/");
    }

    public void setMusicBackendUrl(String url) {
        put(KEY_MUSIC_BACKEND_URL, url);
    }

    public String getFeedbackEmailAddress() {
        // null when no address is stored, so callers must check before using it.
        return prefs().getString(KEY_FEEDBACK_EMAIL_ADDRESS, null);
    }

    public void setFeedbackEmailAddress(String emailAddress) {
        put(KEY_FEEDBACK_EMAIL_ADDRESS, emailAddress);
    }

    /**
     * Only push tags whose names start with this are listed; null or "" lists all.
     */
    public String getPushNotificationPreffix() {
        return prefs().getString(KEY_PUSH_NOTIFICATION_PREFIX, null);
    }

    public void setPushNotificationPreffix(String prefix) {
        put(KEY_PUSH_NOTIFICATION_PREFIX, prefix);
    }

    public boolean arePushNotificationsEnabled() {
        // Push notifications count as on until false is stored.
        return prefs().getBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, true);
    }

    public void setPushNotificationsEnabled(boolean enabled) {
        put(KEY_PUSH_NOTIFICATIONS_ENABLED, enabled);
    }

    public String getAppSurveyUrl() {
        return prefs().getString(KEY_APP_SURVEY_URL, null);
    }

    public void setAppSurveyUrl(String url) {
        put(KEY_APP_SURVEY_URL, url);
    }

    public String getSpotifySignupUrl() {
        return prefs().getString(KEY_SPOTIFY_SIGNUP_URL, null);
    }

    public void setSpotifySignupUrl(String url) {
        put(KEY_SPOTIFY_SIGNUP_URL, url);
    }

    public String getPrivacyPolicyText() {
        // This getter and the other policy and terms text or url getters return null until a value
        // is stored; storing null through their setters removes the key again.
        return prefs().getString(KEY_PRIVACY_POLICY_TEXT, null);
    }

    public void setPrivacyPolicyText(String text) {
        put(KEY_PRIVACY_POLICY_TEXT, text);
    }

    public String getPrivacyPolicyUrl() {
        return prefs().getString(KEY_PRIVACY_POLICY_URL, null);
    }

    public void setPrivacyPolicyUrl(String url) {
        put(KEY_PRIVACY_POLICY_URL, url);
    }

    public String getTermsAndConditionsText() {
        return prefs().getString(KEY_TERMS_AND_CONDITIONS_TEXT, null);
    }

    public void setTermsAndConditionsText(String text) {
        put(KEY_TERMS_AND_CONDITIONS_TEXT, text);
    }

    public String getTermsAndConditionsUrl() {
        return prefs().getString(KEY_TERMS_AND_CONDITIONS_URL, null);
    }

    public void setTermsAndConditionsUrl(String url) {
        put(KEY_TERMS_AND_CONDITIONS_URL, url);
    }

    /**
     * The user's choice to share the location with friends.
     */
    public boolean isSharingLocation() {
        return prefs().getBoolean(KEY_SHARING_LOCATION, false);
    }

    /**
     * Returns whether the choice was saved.
     */
    public boolean setSharingLocation(boolean sharing) {
        // Unlike put, commit() writes synchronously on the calling thread and reports whether the
        // write succeeded, and that result is returned.
        return prefs().edit().putBoolean(KEY_SHARING_LOCATION, sharing).commit();
    }

    /**
     * The user's choice to share the schedule with friends.
     */
    public boolean isSharingSchedule() {
        return prefs().getBoolean(KEY_SHARING_SCHEDULE, false);
    }

    /**
     * Returns whether the choice was saved.
     */
    public boolean setSharingSchedule(boolean sharing) {
        // Same synchronous commit as setSharingLocation, with the same success result.
        return prefs().edit().putBoolean(KEY_SHARING_SCHEDULE, sharing).commit();
    }

    /**
     * Whether the build offers location sharing at all.
     */
    public boolean isSharingLocationEnabled() {
        // A separate key from the user's sharing_location choice; the two are stored and read
        // independently.
        return prefs().getBoolean(KEY_SHARING_LOCATION_ENABLED, false);
    }

    public void setSharingLocationEnabled(boolean enabled) {
        put(KEY_SHARING_LOCATION_ENABLED, enabled);
    }

    /**
     * Whether the build offers schedule sharing at all.
     */
    public boolean isSharingScheduleEnabled() {
        return prefs().getBoolean(KEY_SHARING_SCHEDULE_ENABLED, false);
    }

    public void setSharingScheduleEnabled(boolean enabled) {
        put(KEY_SHARING_SCHEDULE_ENABLED, enabled);
    }

    /**
     * The same setting as the active app's "RequiresLogin".
     */
    public boolean requiresLoginForSchedule() {
        // Delegates to the active app's preferences, so no global_prefs key holds this value.
        return PreferencesFactory.getActiveAppPreferences().requiresLogin();
    }

    /**
     * The same state as the active app's schedule-sync login.
     */
    public boolean isSchedLoggedIn() {
        return PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn();
    }

    public boolean hasSyncBanner() {
        return prefs().getBoolean(KEY_SYNC_BANNER, false);
    }

    public void setSyncBanner(boolean syncBanner) {
        put(KEY_SYNC_BANNER, syncBanner);
    }

    public boolean isSyncMyScheduleEnabled() {
        return prefs().getBoolean(KEY_SYNC_MY_SCHEDULE_ENABLED, false);
    }

    public void setSyncMyScheduleEnabled(boolean enabled) {
        put(KEY_SYNC_MY_SCHEDULE_ENABLED, enabled);
    }

    public boolean isTicketsRemainingEnabled() {
        // This class only reads tickets_remaining_enabled; it stays false unless stored through
        // the public put methods.
        return prefs().getBoolean(KEY_TICKETS_REMAINING_ENABLED, false);
    }

    public boolean isPOIFavoritingEnabled() {
        // POI favoriting and push notifications default to true; every other switch in this class
        // defaults to false.
        return prefs().getBoolean(KEY_POI_FAVORITING_ENABLED, true);
    }

    public void setPOIFavoritingEnabled(boolean enabled) {
        put(KEY_POI_FAVORITING_ENABLED, enabled);
    }

    public boolean isBeaconScanningEnabled() {
        return prefs().getBoolean(KEY_BEACON_SCANNING_ENABLED, false);
    }

    public void setBeaconScanningEnabled(boolean enabled) {
        put(KEY_BEACON_SCANNING_ENABLED, enabled);
    }

    /**
     * The user's choice to take part in on-site presence.
     */
    public boolean getUserHasPresenceEnabled() {
        // false until the user turns presence on through the setter.
        return prefs().getBoolean(KEY_USER_HAS_PRESENCE_ENABLED, false);
    }

    public void setUserHasPresenceEnabled(boolean enabled) {
        put(KEY_USER_HAS_PRESENCE_ENABLED, enabled);
    }

    public boolean isWeatherCelsius() {
        return prefs().getBoolean(KEY_WEATHER_CELSIUS, false);
    }

    public void setWeatherCelsius(boolean celsius) {
        put(KEY_WEATHER_CELSIUS, celsius);
    }

    public boolean isOnboardingCompleted() {
        return prefs().getBoolean(KEY_ONBOARDING_COMPLETED, false);
    }

    public void setOnboardingCompleted(boolean completed) {
        put(KEY_ONBOARDING_COMPLETED, completed);
    }

    /**
     * Written as setLatitude; 0 when no location is known.
     */
    public double getLastKnownLatitude() {
        // getDouble checks contains first, so a latitude never written gives 0.0 without decoding
        // missing bits; a stored 0.0 reads the same as no location.
        return getDouble(KEY_LATITUDE, 0);
    }

    public void setLatitude(double latitude) {
        // The double is boxed to Double, so put stores its raw long bits.
        put(KEY_LATITUDE, latitude);
    }

    /**
     * Written as setLongitude; 0 when no location is known.
     */
    public double getLastKnownLongitude() {
        return getDouble(KEY_LONGITUDE, 0);
    }

    public void setLongitude(double longitude) {
        put(KEY_LONGITUDE, longitude);
    }

    /**
     * Scheme and host of the link shortener that Share uses: the given default until a run points
     * it elsewhere.
     */
    public String getShortUrlHost(String defaultHost) {
        // The caller supplies the default, so call sites can use different hosts until one is
        // stored.
        return prefs().getString(KEY_SHORT_URL_HOST, defaultHost);
    }

    public void setShortUrlHost(String host) {
        put(KEY_SHORT_URL_HOST, host);
    }
}
