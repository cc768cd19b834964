/*
 * Keeps the settings of one app id in its own preference file, named APP_FILE_PREFIX followed by
 * the id. Getters read through prefs() with a fixed default for a missing key, and setters write
 * through the base class's put. Each value therefore lives under exactly one key string, and
 * whatever reads a key must use the type it was written with. Two setters may share a key, as the
 * two time zone setters do. The PascalCase keys have only getters here, because another writer of
 * the same file stores them under those names. Renaming any key string breaks that link and hides
 * values already stored.
 */
package com.bridania.master.preferences;

import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Settings of one app (festival), kept in the app's own file. Most are written from the feed's
 * Settings block (DispatchSettings); the others are the app's local state, or switches that the
 * feed's AppSpecific block sets under their JSON names (the PascalCase keys below), since
 * AppSpecificPreferences writes the same file.
 */
public class AppPreferences extends BaseProjectAccessiblePreferences {

    /**
     * The tabs of the news and social screen.
     */
    public enum SocialTab {
        /**
         * Order matters: each constant's ordinal is its default position in getSocialTabSort, and
         * its name forms that tab's sort key.
         */
        NOTIFICATIONS,
        NEWS,
        SOCIAL,
        FAQ,
        WEBVIEW,
        PHOTO
    }

    // Written from the feed's Settings block.
    private static final String KEY_APP_NAME = "app_name";
    /**
     * Read back with getLong, so a writer must store it as a long.
     */
    private static final String KEY_COUNTDOWN = "countdown";
    private static final String KEY_FESTIVAL_LOCATION = "festival_location";
    /**
     * Shared by putWeatherTimezone and putFestivalTimezone, so whichever runs last decides the
     * zone.
     */
    private static final String KEY_FESTIVAL_TIMEZONE = "festival_timezone";
    private static final String KEY_SHOW_SPLASH_VIEW = "show_splash_view";
    private static final String KEY_GEOFENCE_TEST_MODE = "geofence_test_mode";
    private static final String KEY_STAGE_ID = "stage_id";
    private static final String KEY_ACCENT_COLOR = "accent_color";
    /**
     * These four periods and the region exit period are stored as ints exactly as passed in; this
     * class neither converts their units nor checks their range.
     */
    private static final String KEY_BACKGROUND_SCAN_PERIOD = "background_scan_period";
    private static final String KEY_BACKGROUND_SCAN_BETWEEN_PERIOD = "background_scan_between_period";
    private static final String KEY_FOREGROUND_SCAN_PERIOD = "foreground_scan_period";
    private static final String KEY_FOREGROUND_SCAN_BETWEEN_PERIOD = "foreground_scan_between_period";
    private static final String KEY_REGION_EXIT_PERIOD = "region_exit_period";
    private static final String KEY_POI_IDS_TO_SORT_BY_TYPE = "poi_ids_to_sort_by_type";
    private static final String KEY_MAP_VENUE_NAME = "map_venue_name";
    private static final String KEY_MAP_VENUE_COLOR = "map_venue_color";
    private static final String KEY_LIVE_STORY_URL = "live_story_url";
    private static final String KEY_CITIZEN_APP_ID = "citizen_app_id";
    private static final String KEY_CITIZEN_APP_TOKEN = "citizen_app_token";
    /**
     * Read with a default of 10 when unset.
     */
    private static final String KEY_DISCOVER_RESULTS_COUNT = "discover_results_count";
    private static final String KEY_COLOCATOR_APP_KEY = "colocator_app_key";
    private static final String KEY_COLOCATOR_URL = "colocator_url";
    private static final String KEY_LIVE_CHAT_URL = "live_chat_url";
    private static final String KEY_LIVE_ORDER_URL = "live_order_url";
    private static final String KEY_LIVE_CHAT_PUSH_BASE_URL = "live_chat_push_base_url";
    private static final String KEY_LIVE_RESERVATIONS_URL = "live_reservations_url";
    private static final String KEY_UNIVERSAL_SEARCH_API_URL = "universal_search_api_url";
    private static final String KEY_FIREBASE_APP_ID_ANDROID = "firebase_app_id_android";
    private static final String KEY_TIME_BETWEEN_SPONSORS = "time_between_sponsors";
    private static final String KEY_REQUIRES_LOGIN = "requires_login";
    private static final String KEY_RADIO_STREAM_URL = "radio_stream_url";
    private static final String KEY_RADIO_INFO_URL = "radio_info_url";
    private static final String KEY_RADIO_HISTORY_ENABLED = "radio_history_enabled";
    private static final String KEY_SPOTIFY_CLIENT_ID = "spotify_client_id";
    private static final String KEY_SPOTIFY_REDIRECT_URI = "spotify_redirect_uri";
    private static final String KEY_SPOTIFY_PLAYLIST_URI = "spotify_playlist_uri";
    private static final String KEY_SOUNDCLOUD_PLAYLIST_URL = "soundcloud_playlist_url";
    private static final String KEY_TICKET_URL = "ticket_url";
    private static final String KEY_SPONSOR_WEB_URL = "sponsor_web_url";
    private static final String KEY_PRESENCE_URL = "presence_url";
    private static final String KEY_DISCOVER_LOGO_WEB_URL = "discover_logo_web_url";
    private static final String KEY_HOMESCREEN_LOGO_IMAGE_URL = "homescreen_logo_image_url";
    /**
     * Read with "" as the default rather than null.
     */
    private static final String KEY_PRESENCE_TOKEN = "presence_token";
    private static final String KEY_PRESENCE_EXPOSITION_ID = "presence_exposition_id";
    private static final String KEY_AXS_PARTNER_ID = "axs_partner_id";
    private static final String KEY_AXS_CLIENT_ID = "axs_client_id";
    private static final String KEY_AXS_CLIENT_SECRET = "axs_client_secret";
    private static final String KEY_SHOULD_USE_PRESENCE_TEST_INFO = "should_use_presence_test_info";
    private static final String KEY_USE_MASTER_APP_NEWS_ENABLED = "use_master_app_news_enabled";
    private static final String KEY_DISCOVER_STAGE_ID = "discover_stage_id";
    private static final String KEY_DISCOVER_SPLASH_IMAGE_ENABLED = "discover_splash_image_enabled";
    private static final String KEY_EVENT_REVIEWS_ENABLED = "event_reviews_enabled";
    private static final String KEY_DISCOVER_POI_CATEGORY_ID = "discover_poi_category_id";
    private static final String KEY_TBD_EVENTS_ENABLED = "tbd_events_enabled";
    private static final String KEY_GRID_VIEW_ENABLED = "grid_view_enabled";
    private static final String KEY_SHOW_SCHEDULE_COUNTS = "show_schedule_counts";
    private static final String KEY_LIKES_ENABLED = "likes_enabled";
    private static final String KEY_ARTIST_SHARING_ENABLED = "artist_sharing_enabled";
    private static final String KEY_POI_SHARING_ENABLED = "poi_sharing_enabled";
    private static final String KEY_STAGE_SHARING_ENABLED = "stage_sharing_enabled";
    private static final String KEY_PARKING_SHARING_ENABLED = "parking_sharing_enabled";
    private static final String KEY_LINEUP_SPONSORS_ENABLED = "lineup_sponsors_enabled";
    private static final String KEY_POI_SPONSORS_ENABLED = "poi_sponsors_enabled";
    private static final String KEY_SHOW_ASSOCIATED_PERFORMERS = "show_associated_performers";
    private static final String KEY_EVENT_TITLE_ENABLED = "event_title_enabled";
    private static final String KEY_TRACK_SCHEDULE_ENABLED = "track_schedule_enabled";
    private static final String KEY_MULTIPLE_TRACKS_ENABLED = "multiple_tracks_enabled";
    private static final String KEY_FESTAPP_SHOWS_TOUR_DETAILS = "festapp_shows_tour_details";

    // Local state of the app.
    private static final String KEY_FIRST_RUN_DONE = "first_run_done";
    /**
     * Logged-in state of schedule sync, combined with the username in isSyncLoggedInWithUserPass.
     */
    private static final String KEY_SYNC_LOGGED_IN = "sync_logged_in";
    private static final String KEY_SYNC_USERNAME = "sync_username";
    private static final String KEY_SYNC_PASSWORD = "sync_password";
    private static final String KEY_POSTED_PUSH_TOKEN_TO_CITIZEN = "posted_push_token_to_citizen";
    private static final String KEY_POSTED_TOKEN_TO_COLOCATOR = "posted_token_to_colocator";
    private static final String KEY_RETRY_PUSH_REGISTRATION = "retry_push_registration";
    private static final String KEY_PRESENCE_CONFIGURATION_ETAG = "presence_configuration_etag";
    /**
     * Prefix only: the form id is appended, so form 42 is stored under "completed_form_42", one
     * boolean per form.
     */
    private static final String KEY_COMPLETED_FORM_PREFIX = "completed_form_";

    // Set by the feed's AppSpecific block under these names.
    private static final String KEY_LOCALIZED_PACKAGE = "LocalizedPackage";
    private static final String KEY_MY_MENU_ENABLED = "MyMenuEnabled";
    private static final String KEY_PUSH_TAGS_ENABLED = "PushTagsEnabled";
    private static final String KEY_PROXIMITY_FRAMEWORK_ENABLED = "ProximityFrameworkEnabled";
    private static final String KEY_AGE_GATE_ENABLED = "AgeGateEnabled";
    private static final String KEY_FAN_SCAN_ENABLED = "FanScanEnabled";
    /**
     * Read as an int, so the AppSpecific writer must store an int under this name.
     */
    private static final String KEY_ON_SITE_FEED_TYPE_ID = "OnSiteFeedTypeId";
    private static final String KEY_BACKGROUND_AUDIO_ENABLED = "BackgroundAudioEnabled";
    private static final String KEY_RADIO_SHARING_ENABLED = "RadioSharingEnabled";
    private static final String KEY_SPINNER_DISABLED_IN_LINEUP = "SpinnerDisabledInLineup";
    private static final String KEY_SHOW_SELECTED_DAY_EVENTS = "ShowSelectedDayEvents";
    private static final String KEY_TIMES_SHOW_TODAY = "TimesShowToday";
    /**
     * Despite the name, stored and read as a boolean.
     */
    private static final String KEY_TICKET_LIST_VIEW_TEXT = "TicketListViewText";
    private static final String KEY_BUY_TICKETS_DEEP_LINK = "BuyTicketsDeepLink";
    private static final String KEY_SOUNDCLOUD_DISCOVER_ENABLED = "SoundcloudDiscoverEnabled";
    private static final String KEY_DISCOVER_MOST_SCHEDULED_ENABLED = "DiscoverMostScheduledEnabled";
    private static final String KEY_DISCOVER_FEATURED_EVENTS_ENABLED = "DiscoverFeaturedEventsEnabled";
    private static final String KEY_DISCOVER_FEATURED_ARTISTS_ENABLED = "DiscoverFeaturedArtistsEnabled";
    private static final String KEY_DISCOVER_POI_CATEGORIES_ENABLED = "DiscoverPOICategoriesEnabled";
    private static final String KEY_DISCOVER_MOST_LIKED_ENABLED = "DiscoverMostLikedEnabled";
    private static final String KEY_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED = "DiscoverHighestRatedVendorsEnabled";
    private static final String KEY_DISCOVER_LINEUP_ENABLED = "DiscoverLineupEnabled";
    private static final String KEY_DISCOVER_FEATURED_POIS_ENABLED = "DiscoverFeaturedPOIsEnabled";
    private static final String KEY_DISCOVER_FEATURED_NEWS_ENABLED = "DiscoverFeaturedNewsEnabled";
    private static final String KEY_INCLUDE_NOTIFICATIONS_SECTION = "IncludeNotificationsSection";
    private static final String KEY_SOCIAL_DISABLED_IN_SOCIAL = "SocialDisabledInSocial";
    private static final String KEY_FAQ_DISABLED_IN_SOCIAL = "FaqDisabledInSocial";
    private static final String KEY_FAQ_WEBVIEW = "FaqWebview";
    private static final String KEY_FAQ_WEBVIEW_URL = "FaqWebViewUrl";
    private static final String KEY_SOCIAL_WEBVIEW_URL = "SocialWebViewUrl";
    private static final String KEY_PHOTO_SPINNER_MODE_ENABLED = "PhotoSpinnerModeEnabled";
    private static final String KEY_SHOW_SOCIAL_ACTIONBAR_LOGO = "ShowSocialActionbarLogo";
    /**
     * Prefix only: a SocialTab name is appended, giving keys such as "SocialTabSortNEWS".
     */
    private static final String KEY_SOCIAL_TAB_SORT_PREFIX = "SocialTabSort";
    private static final String KEY_SHOW_CUSTOM_NEWS_OVERLAY_TEXT = "ShowCustomNewsOverlayText";
    private static final String KEY_SHOW_FACEBOOK_LOGIN = "ShowFacebookLogin";
    private static final String KEY_SHOW_RESET_MAP = "ShowResetMap";
    private static final String KEY_SHOW_POI_DETAIL_SUBTYPES = "ShowPoiDetailSubtypes";
    private static final String KEY_SIGNUP_FORM_ENABLED = "SignupFormEnabled";

    /**
     * Fixed for this instance and matches the file name chosen in the constructor.
     */
    private final int mAppId;

    /**
     * Package-private, so instances are made from this package. Each id gets its own file, for
     * example id 7 uses APP_FILE_PREFIX + "7".
     */
    AppPreferences(int appId) {
        super(APP_FILE_PREFIX + appId);
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }

    // First run: marked after the first clean import of the feed.

    public boolean isFirstRunDone() {
        // false when unset, so a fresh app id counts as not yet run.
        return prefs().getBoolean(KEY_FIRST_RUN_DONE, false);
    }

    public void markFirstRun() {
        put(KEY_FIRST_RUN_DONE, true);
    }

    public void resetFirstRun() {
        // Writes false rather than removing the key; isFirstRunDone reads the same either way.
        put(KEY_FIRST_RUN_DONE, false);
    }

    // General

    /**
     * The festival's name ("FestivalName"); null until the feed sets it.
     */
    public String getAppName() {
        return prefs().getString(KEY_APP_NAME, null);
    }

    public void putAppName(String appName) {
        put(KEY_APP_NAME, appName);
    }

    public long getCountdown() {
        // 0 when unset.
        return prefs().getLong(KEY_COUNTDOWN, 0L);
    }

    public void putCountdown(Long countdown) {
        put(KEY_COUNTDOWN, countdown);
    }

    public void putFestivalLocation(String location) {
        put(KEY_FESTIVAL_LOCATION, location);
    }

    /**
     * The festival's time zone ("FestivalTimeZone", written as both the weather and the festival
     * time zone); the device's zone until the feed sets one.
     */
    public TimeZone getFestTimezone() {
        final String timezoneId = prefs().getString(KEY_FESTIVAL_TIMEZONE, null);
        // An unset key falls back to the device's zone. An unrecognised id is passed to
        // TimeZone.getTimeZone, which returns GMT instead of failing.
        return timezoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
    }

    public void putWeatherTimezone(String timezoneId) {
        // Writes the same key as putFestivalTimezone.
        put(KEY_FESTIVAL_TIMEZONE, timezoneId);
    }

    public void putFestivalTimezone(String timezoneId) {
        put(KEY_FESTIVAL_TIMEZONE, timezoneId);
    }

    public boolean getShowSplashView() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_SPLASH_VIEW, false);
    }

    public void putShowSplashView(Boolean show) {
        put(KEY_SHOW_SPLASH_VIEW, show);
    }

    public void setGeofenceTestMode(Boolean testMode) {
        put(KEY_GEOFENCE_TEST_MODE, testMode);
    }

    public long getStageId() {
        // 0 when unset, so callers cannot tell an unset stage from an id of 0.
        return prefs().getLong(KEY_STAGE_ID, 0L);
    }

    public void putStageId(Long stageId) {
        put(KEY_STAGE_ID, stageId);
    }

    public void putAccentColor(String color) {
        put(KEY_ACCENT_COLOR, color);
    }

    public void setBackgroundScanPeriod(int period) {
        put(KEY_BACKGROUND_SCAN_PERIOD, period);
    }

    public void setBackgroundScanBetweenPeriod(int period) {
        put(KEY_BACKGROUND_SCAN_BETWEEN_PERIOD, period);
    }

    public void setForegroundScanPeriod(int period) {
        put(KEY_FOREGROUND_SCAN_PERIOD, period);
    }

    public void setForegroundScanBetweenPeriod(int period) {
        put(KEY_FOREGROUND_SCAN_BETWEEN_PERIOD, period);
    }

    public void setRegionExitPeriod(int period) {
        put(KEY_REGION_EXIT_PERIOD, period);
    }

    public void putPOIIdsToSortByType(String ids) {
        // Stored as one string, as given; this class neither splits nor checks the ids.
        put(KEY_POI_IDS_TO_SORT_BY_TYPE, ids);
    }

    public void setMapVenueName(String name) {
        put(KEY_MAP_VENUE_NAME, name);
    }

    public void setMapVenueColor(String color) {
        put(KEY_MAP_VENUE_COLOR, color);
    }

    public String getLiveStoryUrl() {
        // null until set.
        return prefs().getString(KEY_LIVE_STORY_URL, null);
    }

    public void setLiveStoryUrl(String url) {
        put(KEY_LIVE_STORY_URL, url);
    }

    public String getCitizenAppId() {
        // null until set.
        return prefs().getString(KEY_CITIZEN_APP_ID, null);
    }

    public void setCitizenAppId(String appId) {
        put(KEY_CITIZEN_APP_ID, appId);
    }

    /**
     * null when the app does not use citizen.
     */
    public String getCitizenAppToken() {
        return prefs().getString(KEY_CITIZEN_APP_TOKEN, null);
    }

    public void setCitizenAppToken(String token) {
        put(KEY_CITIZEN_APP_TOKEN, token);
    }

    public int getDiscoverResultsCount() {
        // 10 when unset; a stored 0 is returned as 0, not replaced by the default.
        return prefs().getInt(KEY_DISCOVER_RESULTS_COUNT, 10);
    }

    public void setDiscoverResultsCount(int count) {
        put(KEY_DISCOVER_RESULTS_COUNT, count);
    }

    public String getCoLocatorAppKey() {
        return prefs().getString(KEY_COLOCATOR_APP_KEY, null);
    }

    public void setCoLocatorAppKey(String appKey) {
        put(KEY_COLOCATOR_APP_KEY, appKey);
    }

    /**
     * The CoLocator server, a setting so that a run can point it at another host; defaultUrl when
     * unset.
     */
    public String getCoLocatorUrl(String defaultUrl) {
        // An empty string that was stored counts as set and is returned instead of defaultUrl.
        return prefs().getString(KEY_COLOCATOR_URL, defaultUrl);
    }

    public void setCoLocatorUrl(String url) {
        put(KEY_COLOCATOR_URL, url);
    }

    public void setLiveChatUrl(String url) {
        put(KEY_LIVE_CHAT_URL, url);
    }

    public void setLiveOrderUrl(String url) {
        put(KEY_LIVE_ORDER_URL, url);
    }

    public String getLiveChatPushBaseUrl() {
        // null until set.
        return prefs().getString(KEY_LIVE_CHAT_PUSH_BASE_URL, null);
    }

    public void setLiveChatPushBaseUrl(String url) {
        put(KEY_LIVE_CHAT_PUSH_BASE_URL, url);
    }

    public String getLiveReservationsUrl() {
        // null until set.
        return prefs().getString(KEY_LIVE_RESERVATIONS_URL, null);
    }

    public void setLiveReservationsUrl(String url) {
        put(KEY_LIVE_RESERVATIONS_URL, url);
    }

    public void setUniversalSearchApiUrl(String url) {
        put(KEY_UNIVERSAL_SEARCH_API_URL, url);
    }

    public void setFirebaseAppIdAndroid(String appId) {
        put(KEY_FIREBASE_APP_ID_ANDROID, appId);
    }

    public void setTimeBetweenSponsors(int time) {
        put(KEY_TIME_BETWEEN_SPONSORS, time);
    }

    /**
     * "RequiresLogin"; also read as GlobalPreferences.requiresLoginForSchedule().
     */
    public boolean requiresLogin() {
        return prefs().getBoolean(KEY_REQUIRES_LOGIN, false);
    }

    public void setRequiresLogin(Boolean requiresLogin) {
        put(KEY_REQUIRES_LOGIN, requiresLogin);
    }

    // Radio

    public String getRadioStreamUrl() {
        // null until set.
        return prefs().getString(KEY_RADIO_STREAM_URL, null);
    }

    public void putRadioStreamUrl(String url) {
        put(KEY_RADIO_STREAM_URL, url);
    }

    public String getRadioInfoUrl() {
        // null until set.
        return prefs().getString(KEY_RADIO_INFO_URL, null);
    }

    public void putRadioInfoUrl(String url) {
        put(KEY_RADIO_INFO_URL, url);
    }

    public boolean getRadioHistoryEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_RADIO_HISTORY_ENABLED, false);
    }

    public void putRadioHistoryEnabled(Boolean enabled) {
        put(KEY_RADIO_HISTORY_ENABLED, enabled);
    }

    public String getSpotifyClientId() {
        // null until set.
        return prefs().getString(KEY_SPOTIFY_CLIENT_ID, null);
    }

    public void putSpotifyClientId(String clientId) {
        put(KEY_SPOTIFY_CLIENT_ID, clientId);
    }

    /**
     * Written by the feed as putSpotifyRedirecUri.
     */
    public String getSpotifyRedirectUri() {
        return prefs().getString(KEY_SPOTIFY_REDIRECT_URI, null);
    }

    public void putSpotifyRedirecUri(String uri) {
        put(KEY_SPOTIFY_REDIRECT_URI, uri);
    }

    public void putSpotifyPlaylistUri(String uri) {
        put(KEY_SPOTIFY_PLAYLIST_URI, uri);
    }

    public void putSoundcloudPlaylistUrl(String url) {
        put(KEY_SOUNDCLOUD_PLAYLIST_URL, url);
    }

    // URLs

    public void putTicketUrl(String url) {
        put(KEY_TICKET_URL, url);
    }

    public void putSponsorWebUrl(String url) {
        put(KEY_SPONSOR_WEB_URL, url);
    }

    public String getPresenceUrl() {
        // null until set.
        return prefs().getString(KEY_PRESENCE_URL, null);
    }

    public void putPresenceUrl(String url) {
        put(KEY_PRESENCE_URL, url);
    }

    public void putDiscoverLogoWebUrl(String url) {
        put(KEY_DISCOVER_LOGO_WEB_URL, url);
    }

    public String getHomescreenLogoImageUrl() {
        // null until set.
        return prefs().getString(KEY_HOMESCREEN_LOGO_IMAGE_URL, null);
    }

    public void putHomescreenLogoImageUrl(String url) {
        put(KEY_HOMESCREEN_LOGO_IMAGE_URL, url);
    }

    // Keys

    /**
     * "" until the feed sets it, as it goes into a header map.
     */
    public String getPresenceToken() {
        return prefs().getString(KEY_PRESENCE_TOKEN, "");
    }

    public void putPresenceToken(String token) {
        put(KEY_PRESENCE_TOKEN, token);
    }

    public long getPresenceExpositionId() {
        // 0 when unset.
        return prefs().getLong(KEY_PRESENCE_EXPOSITION_ID, 0L);
    }

    public void putPresenceExpositionId(Long expositionId) {
        put(KEY_PRESENCE_EXPOSITION_ID, expositionId);
    }

    public void setAxsPartnerId(String partnerId) {
        put(KEY_AXS_PARTNER_ID, partnerId);
    }

    public void setAxsClientId(String clientId) {
        put(KEY_AXS_CLIENT_ID, clientId);
    }

    public void setAxsClientSecret(String clientSecret) {
        put(KEY_AXS_CLIENT_SECRET, clientSecret);
    }

    public void putShouldUsePresenceTestInfo(Boolean useTestInfo) {
        put(KEY_SHOULD_USE_PRESENCE_TEST_INFO, useTestInfo);
    }

    // Features

    public boolean hasUseMasterAppNewsEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_USE_MASTER_APP_NEWS_ENABLED, false);
    }

    public void putUseMasterAppNewsEnabled(Boolean enabled) {
        put(KEY_USE_MASTER_APP_NEWS_ENABLED, enabled);
    }

    public void putDiscoverStageId(Long stageId) {
        put(KEY_DISCOVER_STAGE_ID, stageId);
    }

    public void putDiscoverSplashImageEnabled(Boolean enabled) {
        put(KEY_DISCOVER_SPLASH_IMAGE_ENABLED, enabled);
    }

    public void setEventReviewsEnabled(Boolean enabled) {
        put(KEY_EVENT_REVIEWS_ENABLED, enabled);
    }

    public int getDiscoverPOICategoryId() {
        // 0 when unset, so callers cannot tell unset from a category id of 0.
        return prefs().getInt(KEY_DISCOVER_POI_CATEGORY_ID, 0);
    }

    public void putDiscoverPOICategoryId(int categoryId) {
        put(KEY_DISCOVER_POI_CATEGORY_ID, categoryId);
    }

    public void putTbdEventsEnabled(Boolean enabled) {
        put(KEY_TBD_EVENTS_ENABLED, enabled);
    }

    public boolean isGridViewEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_GRID_VIEW_ENABLED, false);
    }

    public void setGridViewEnabled(Boolean enabled) {
        put(KEY_GRID_VIEW_ENABLED, enabled);
    }

    public boolean showScheduleCounts() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_SCHEDULE_COUNTS, false);
    }

    public void setShowScheduleCounts(Boolean show) {
        put(KEY_SHOW_SCHEDULE_COUNTS, show);
    }

    public boolean hasLikesEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_LIKES_ENABLED, false);
    }

    public void setLikesEnabled(Boolean enabled) {
        put(KEY_LIKES_ENABLED, enabled);
    }

    public void setArtistSharingEnabled(Boolean enabled) {
        put(KEY_ARTIST_SHARING_ENABLED, enabled);
    }

    public void setPoiSharingEnabled(Boolean enabled) {
        put(KEY_POI_SHARING_ENABLED, enabled);
    }

    public void setStageSharingEnabled(Boolean enabled) {
        put(KEY_STAGE_SHARING_ENABLED, enabled);
    }

    public void setParkingSharingEnabled(Boolean enabled) {
        put(KEY_PARKING_SHARING_ENABLED, enabled);
    }

    public boolean isLineupSponsorsEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_LINEUP_SPONSORS_ENABLED, false);
    }

    public void setLineupSponsorsEnabled(Boolean enabled) {
        put(KEY_LINEUP_SPONSORS_ENABLED, enabled);
    }

    public boolean isPOISponsorsEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_POI_SPONSORS_ENABLED, false);
    }

    public void setPOISponsorsEnabled(Boolean enabled) {
        put(KEY_POI_SPONSORS_ENABLED, enabled);
    }

    public boolean getShowAssociatedPerformers() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_ASSOCIATED_PERFORMERS, false);
    }

    public void setShowAssociatedPerformers(Boolean show) {
        put(KEY_SHOW_ASSOCIATED_PERFORMERS, show);
    }

    public void setEventTitleEnabled(Boolean enabled) {
        put(KEY_EVENT_TITLE_ENABLED, enabled);
    }

    public boolean getTrackScheduleEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_TRACK_SCHEDULE_ENABLED, false);
    }

    public void setTrackScheduleEnabled(Boolean enabled) {
        put(KEY_TRACK_SCHEDULE_ENABLED, enabled);
    }

    /**
     * "TrackSchedulingAllowsMultipleSelection", written as setMultipleTracks.
     */
    public boolean getMultipleTracksEnabled() {
        return prefs().getBoolean(KEY_MULTIPLE_TRACKS_ENABLED, false);
    }

    public void setMultipleTracks(Boolean enabled) {
        put(KEY_MULTIPLE_TRACKS_ENABLED, enabled);
    }

    public boolean getFestappShowsTourDetails() {
        // false when unset.
        return prefs().getBoolean(KEY_FESTAPP_SHOWS_TOUR_DETAILS, false);
    }

    public void setFestappShowsTourDetails(Boolean show) {
        put(KEY_FESTAPP_SHOWS_TOUR_DETAILS, show);
    }

    // Local state

    public boolean isSyncLoggedIn() {
        // false when unset.
        return prefs().getBoolean(KEY_SYNC_LOGGED_IN, false);
    }

    public void setSyncLoggedIn(boolean loggedIn) {
        put(KEY_SYNC_LOGGED_IN, loggedIn);
    }

    /**
     * Logged in to schedule sync with a username and password rather than another account.
     */
    public boolean isSyncLoggedInWithUserPass() {
        // Both parts must hold: logged in with a null or "" username gives false, as
        // TextUtils.isEmpty treats null and "" alike.
        return isSyncLoggedIn() && !TextUtils.isEmpty(getSyncUsername());
    }

    public String getSyncUsername() {
        // null until set.
        return prefs().getString(KEY_SYNC_USERNAME, null);
    }

    public void setSyncUsername(String username) {
        put(KEY_SYNC_USERNAME, username);
    }

    public String getSyncPassword() {
        // null until set.
        return prefs().getString(KEY_SYNC_PASSWORD, null);
    }

    public void setSyncPassword(String password) {
        put(KEY_SYNC_PASSWORD, password);
    }

    public boolean postedPushTokenToCitizen() {
        // false until something records that the token was posted.
        return prefs().getBoolean(KEY_POSTED_PUSH_TOKEN_TO_CITIZEN, false);
    }

    public void setPostedPushTokenToCitizen(boolean posted) {
        put(KEY_POSTED_PUSH_TOKEN_TO_CITIZEN, posted);
    }

    public boolean hasPostedTokenToCoLocator() {
        // false until postedTokenToCoLocator(true) is called.
        return prefs().getBoolean(KEY_POSTED_TOKEN_TO_COLOCATOR, false);
    }

    public void postedTokenToCoLocator(boolean posted) {
        // The setter's name reads like a getter, but it writes the flag.
        put(KEY_POSTED_TOKEN_TO_COLOCATOR, posted);
    }

    public boolean getRetryPushRegistration() {
        // false when unset.
        return prefs().getBoolean(KEY_RETRY_PUSH_REGISTRATION, false);
    }

    public void putRetryPushRegistration(boolean retry) {
        put(KEY_RETRY_PUSH_REGISTRATION, retry);
    }

    /**
     * "" until a configuration came with an ETag, as it goes into a header map.
     */
    public String getPresenceConfigurationEtag() {
        return prefs().getString(KEY_PRESENCE_CONFIGURATION_ETAG, "");
    }

    public void setPresenceConfigurationEtag(String etag) {
        put(KEY_PRESENCE_CONFIGURATION_ETAG, etag);
    }

    public boolean hasCompletedForm(int formId) {
        // false for any form never marked, for example form 42 until setCompletedFormId(42).
        return prefs().getBoolean(KEY_COMPLETED_FORM_PREFIX + formId, false);
    }

    public void setCompletedFormId(int formId) {
        // Only ever writes true; nothing in this class clears a form's flag.
        put(KEY_COMPLETED_FORM_PREFIX + formId, true);
    }

    // Switches set by the AppSpecific block

    public boolean isLocalizedPackage() {
        // Read-only here; the value arrives under the same name from the AppSpecific block.
        return prefs().getBoolean(KEY_LOCALIZED_PACKAGE, false);
    }

    public boolean hasMyMenuEnabled() {
        // false when the AppSpecific block never set it.
        return prefs().getBoolean(KEY_MY_MENU_ENABLED, false);
    }

    public boolean hasPushTagsEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_PUSH_TAGS_ENABLED, false);
    }

    public boolean hasProximityFrameworkEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_PROXIMITY_FRAMEWORK_ENABLED, false);
    }

    /**
     * The age gate is an onboarding step.
     */
    public boolean hasAgeGateEnabled() {
        return prefs().getBoolean(KEY_AGE_GATE_ENABLED, false);
    }

    /**
     * The fan scan ("register to win") is an onboarding step and in the menu.
     */
    public boolean hasFanScanEnabled() {
        return prefs().getBoolean(KEY_FAN_SCAN_ENABLED, false);
    }

    /**
     * The news feed type that on-site reactions are filed under.
     */
    public int getOnSiteFeedTypeId() {
        // 0 when the AppSpecific block never set it.
        return prefs().getInt(KEY_ON_SITE_FEED_TYPE_ID, 0);
    }

    public boolean hasBackgroundAudioEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_BACKGROUND_AUDIO_ENABLED, false);
    }

    public boolean getRadioSharingEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_RADIO_SHARING_ENABLED, false);
    }

    public boolean isSpinnerDisabledInLineup() {
        // false when unset.
        return prefs().getBoolean(KEY_SPINNER_DISABLED_IN_LINEUP, false);
    }

    public boolean getShowSelectedDayEvents() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_SELECTED_DAY_EVENTS, false);
    }

    public boolean getTimesShowToday() {
        // false when unset.
        return prefs().getBoolean(KEY_TIMES_SHOW_TODAY, false);
    }

    public boolean hasTicketListViewText() {
        // Read as a boolean despite the name; false when unset.
        return prefs().getBoolean(KEY_TICKET_LIST_VIEW_TEXT, false);
    }

    /**
     * The package of the ticket app that opens ticket links; null when links open in a web view.
     */
    public String getBuyTicketsDeepLink() {
        return prefs().getString(KEY_BUY_TICKETS_DEEP_LINK, null);
    }

    public boolean hasBuyTicketsDeepLink() {
        // An empty string counts as no deep link, the same as null.
        return !TextUtils.isEmpty(getBuyTicketsDeepLink());
    }

    public boolean soundcloudDiscoverEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_SOUNDCLOUD_DISCOVER_ENABLED, false);
    }

    public boolean isDiscoverMostScheduledEnabled() {
        // Each Discover switch below is off unless the AppSpecific block set it to true.
        return prefs().getBoolean(KEY_DISCOVER_MOST_SCHEDULED_ENABLED, false);
    }

    public boolean isDiscoverFeaturedEventsEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_FEATURED_EVENTS_ENABLED, false);
    }

    public boolean isDiscoverFeaturedArtistsEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_FEATURED_ARTISTS_ENABLED, false);
    }

    public boolean isDiscoverPOICategoriesEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_POI_CATEGORIES_ENABLED, false);
    }

    public boolean isDiscoverMostLikedEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_MOST_LIKED_ENABLED, false);
    }

    public boolean isDiscoverHighestRatedVendorsEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED, false);
    }

    public boolean isDiscoverLineupEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_LINEUP_ENABLED, false);
    }

    public boolean isDiscoverFeaturedPOIsEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_FEATURED_POIS_ENABLED, false);
    }

    public boolean isDiscoverFeaturedNewsEnabled() {
        return prefs().getBoolean(KEY_DISCOVER_FEATURED_NEWS_ENABLED, false);
    }

    public boolean includeNotificationsSection() {
        // false when unset.
        return prefs().getBoolean(KEY_INCLUDE_NOTIFICATIONS_SECTION, false);
    }

    public boolean isSocialDisabledInSocial() {
        // false when unset.
        return prefs().getBoolean(KEY_SOCIAL_DISABLED_IN_SOCIAL, false);
    }

    public boolean isFaqDisabledInSocial() {
        // false when unset.
        return prefs().getBoolean(KEY_FAQ_DISABLED_IN_SOCIAL, false);
    }

    public boolean isFaqWebview() {
        // false when unset; the URL comes separately from getFaqWebViewUrl.
        return prefs().getBoolean(KEY_FAQ_WEBVIEW, false);
    }

    public String getFaqWebViewUrl() {
        // null until set.
        return prefs().getString(KEY_FAQ_WEBVIEW_URL, null);
    }

    public String getSocialWebViewUrl() {
        // null until set.
        return prefs().getString(KEY_SOCIAL_WEBVIEW_URL, null);
    }

    public boolean photoSpinnerModeEnabled() {
        // false when unset.
        return prefs().getBoolean(KEY_PHOTO_SPINNER_MODE_ENABLED, false);
    }

    public boolean getShouldShowSocialActionbarLogo() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_SOCIAL_ACTIONBAR_LOGO, false);
    }

    /**
     * Position of the tab on the news and social screen, set as "SocialTabSort" + the tab's
     * name (e.g. "SocialTabSortFAQ"); the enum order until set. Tabs need distinct positions.
     */
    public int getSocialTabSort(SocialTab tab) {
        // For example, FAQ reads "SocialTabSortFAQ" and defaults to 3. Renaming or reordering the
        // enum constants changes both the keys and the defaults.
        return prefs().getInt(KEY_SOCIAL_TAB_SORT_PREFIX + tab.name(), tab.ordinal());
    }

    public boolean showCustomNewsOverlayText() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_CUSTOM_NEWS_OVERLAY_TEXT, false);
    }

    public boolean showFacebookLogin() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_FACEBOOK_LOGIN, false);
    }

    public boolean showResetMap() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_RESET_MAP, false);
    }

    public boolean shouldShowPoiDetailSubtypes() {
        // false when unset.
        return prefs().getBoolean(KEY_SHOW_POI_DETAIL_SUBTYPES, false);
    }

    /**
     * True when the app has a sign-up form (FormFragment): an onboarding step and a menu entry.
     */
    public boolean hasSignupFormEnabled() {
        return prefs().getBoolean(KEY_SIGNUP_FORM_ENABLED, false);
    }
}
