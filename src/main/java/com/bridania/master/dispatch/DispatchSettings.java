/*
 * Turns the "Settings" object of a JSON dispatch into stored preferences.
 * SettingsLoader.parseModel walks the object's fields: an AppSpecific object is copied name by
 * name into app-specific preferences, and each listed section name gets a fresh section loader
 * whose inherited parseModel yields ContentValues that persistValues feeds, entry by entry, to
 * that loader's storeValue. Each storeValue matches the key against its own constants and writes
 * to the active app, social or global preferences. Keys that reach no branch, including those
 * whose guard fails because isMaster left the preference objects null, are stored by
 * AppSpecificSettingsLoader.storeFallbackValue under their own name.
 */
package com.bridania.master.dispatch;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.PreferenceModelLoader;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.AppSpecificPreferences;
import com.bridania.master.preferences.BaseProjectAccessiblePreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.SocialPreferences;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DispatchSettings {

    /**
     * Log tag shared by every nested loader, so all section loaders log under the outer class
     * name.
     */
    public static final String TAG = DispatchSettings.class.getSimpleName();

    /**
     * Name of the outer settings object; it is also in SettingsLoader's supported list, so a
     * nested field with this name is sent to getSettingsModelLoader, which has no case for it and
     * returns the no-op loader.
     */
    public static final String KEY_SETTINGS = "Settings";

    /**
     * Shared entry point for settings parsing; parseModel builds a new ContentValues and new
     * section loaders on every call, so successive dispatches parsed through this one instance
     * don't share section results.
     */
    public static final SettingsLoader LOADER = new SettingsLoader();

    /**
     * Common base for the section loaders: each subclass constructor registers a parser for every
     * JSON key it knows, and storeValue routes each parsed entry to a preference setter. The
     * parser type chosen per key fixes the Java type storeValue receives, so the cast in
     * storeValue has to match it; a mismatch throws ClassCastException, which persistValues logs
     * before moving to the next key.
     */
    public static abstract class BaseSettingsLoader extends PreferenceModelLoader {

        /**
         * Section loaders declare no nested section names; only SettingsLoader lists sub-objects
         * that it hands to loaders.
         */
        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList();
        }

        /**
         * Stores every parsed entry of one section by calling storeValue with the same isMaster
         * flag. Entries are independent, and a ContentValues value set has no defined order, so no
         * key may rely on another key of its section having been stored first.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void persistValues(ContentValues values, boolean isMaster) {
            // A null or empty map only logs a warning; nothing is stored and nothing reaches the
            // fallback store.
            if(values != null && values.size() > 0) {
                // storeValue matches these entry keys against the same constants that named the
                // parsers in the subclass constructor.
                for(Map.Entry<String, Object> entry : values.valueSet()) {
                    // The per-entry try keeps one bad value from aborting the rest of the section,
                    // for example an enum name that valueOf rejects or a category id that
                    // Integer.parseInt can't read in a branch without its own catch.
                    try {
                        storeValue(entry.getKey(), entry.getValue(), isMaster);
                    } catch (ClassCastException e) {
                        // Logged with the key so a mismatch between a key's parser type and its
                        // cast in storeValue can be traced to one setting.
                        Log.e(TAG, "ClassCastException while storing dispatch setting { " + entry.getKey() + " }");
                    } catch (Exception e) {
                        // Any other failure is printed and the loop goes on with the next key; the
                        // failed setting keeps whatever value it had.
                        e.printStackTrace();
                    }
                }
            } else {
                Log.w(TAG, "storeSettings() - Values are null!");
            }
        }

        /**
         * Receives one parsed key and its typed value; implementations write known keys to
         * preferences and pass the rest to AppSpecificSettingsLoader.storeFallbackValue. When
         * isMaster is true the shown implementations do not fetch the active preference objects.
         */
        public abstract void storeValue(String key, Object value, boolean isMaster);
    }

    /**
     * Returned by getSettingsModelLoader for any section name without its own loader; it adds no
     * parsers of its own and storeValue drops every value, so such a section neither updates
     * preferences nor reaches the fallback store.
     */
    public static class NoOpSettingsLoader extends BaseSettingsLoader {
        @Override
        public void storeValue(String key, Object value, boolean isMaster) {
            // no op
        }
    }

    /**
     * Loads the "Social" section: every key is registered with a string parser, and each known key
     * is written to the active project's social preferences.
     */
    public static class SocialSettingsLoader extends BaseSettingsLoader {

        /**
         * JSON field names of the Social section; a name is handled only when it has both a parser
         * registered in the constructor and a branch in storeValue, and with a parser but no
         * branch its value ends in the fallback store.
         */
        private static final String KEY_FACEBOOK_NAMESPACE = "FacebookNamespace";
        private static final String KEY_FACEBOOK_SCHEDULE_IMAGE_URL = "FacebookScheduleIcon";
        private static final String KEY_FACEBOOK_LOCATION_IMAGE_URL = "FacebookLocationIcon";
        private static final String KEY_FACEBOOK_LOCATION_TITLE = "FacebookLocationTitle";
        private static final String KEY_FACEBOOK_SCHEDULE_TITLE = "FacebookScheduleTitle";
        private static final String KEY_FACEBOOK_USERNAME = "FacebookUserName";
        private static final String KEY_FACEBOOK_PAGEID = "FacebookPageID";
        private static final String KEY_TWITTER_HASHTAG = "TwitterHashtag";
        private static final String Key_INSTAGRAM_USER_ID = "InstagramUserId";
        private static final String KEY_TWITTER_USERNAME = "TwitterUserName";
        private static final String KEY_INSTAGRAM_HASHTAG = "InstagramHashtag";
        private static final String KEY_TWITTER_USER_WIDGET_ID = "TwitterUserWidgetID";
        private static final String KEY_TWITTER_MENTIONS_WIDGET_ID = "TwitterMentionsWidgetID";
        private static final String KEY_TWITTER_HASHTAG_WIDGET_ID = "TwitterHashtagWidgetID";
        private static final String KEY_INSTAGRAM_USERNAME = "InstagramUsername";
        private static final String KEY_SNAPCHAT_USERNAME = "SnapchatUsername";
        private static final String KEY_YOUTUBE_USERNAME = "YoutubeUsername";
        private static final String KEY_YOUTUBE_CHANNEL_URL = "YoutubeChannelUrl";
        private static final String KEY_SPOTIFY_SOCIAL_DISPLAY_NAME = "SpotifySocialDisplayName";
        private static final String KEY_SPOTIFY_SOCIAL_DEEPLINK_URL = "SpotifySocialDeepLinkURL";
        private static final String KEY_SPOTIFY_SOCIAL_URL = "SpotifySocialURL";

        /**
         * Every Social key gets a JsonStringParser, so storeValue can cast each value to String;
         * adding a key means a registration here plus a branch below.
         */
        public SocialSettingsLoader() {
            super();

            putParserHelper(KEY_FACEBOOK_NAMESPACE, new JsonStringParser(KEY_FACEBOOK_NAMESPACE));
            putParserHelper(KEY_FACEBOOK_SCHEDULE_IMAGE_URL, new JsonStringParser(KEY_FACEBOOK_SCHEDULE_IMAGE_URL));
            putParserHelper(KEY_FACEBOOK_LOCATION_IMAGE_URL, new JsonStringParser(KEY_FACEBOOK_LOCATION_IMAGE_URL));
            putParserHelper(KEY_FACEBOOK_LOCATION_TITLE, new JsonStringParser(KEY_FACEBOOK_LOCATION_TITLE));
            putParserHelper(KEY_FACEBOOK_SCHEDULE_TITLE, new JsonStringParser(KEY_FACEBOOK_SCHEDULE_TITLE));
            putParserHelper(KEY_FACEBOOK_USERNAME, new JsonStringParser(KEY_FACEBOOK_USERNAME));
            putParserHelper(KEY_FACEBOOK_PAGEID, new JsonStringParser(KEY_FACEBOOK_PAGEID));
            putParserHelper(KEY_TWITTER_HASHTAG, new JsonStringParser(KEY_TWITTER_HASHTAG));
            putParserHelper(Key_INSTAGRAM_USER_ID, new JsonStringParser(Key_INSTAGRAM_USER_ID));
            putParserHelper(KEY_TWITTER_USERNAME, new JsonStringParser(KEY_TWITTER_USERNAME));
            putParserHelper(KEY_INSTAGRAM_HASHTAG, new JsonStringParser(KEY_INSTAGRAM_HASHTAG));
            putParserHelper(KEY_TWITTER_USER_WIDGET_ID, new JsonStringParser(KEY_TWITTER_USER_WIDGET_ID));
            putParserHelper(KEY_TWITTER_MENTIONS_WIDGET_ID, new JsonStringParser(KEY_TWITTER_MENTIONS_WIDGET_ID));
            putParserHelper(KEY_TWITTER_HASHTAG_WIDGET_ID, new JsonStringParser(KEY_TWITTER_HASHTAG_WIDGET_ID));
            putParserHelper(KEY_INSTAGRAM_USERNAME, new JsonStringParser(KEY_INSTAGRAM_USERNAME));
            putParserHelper(KEY_SNAPCHAT_USERNAME, new JsonStringParser(KEY_SNAPCHAT_USERNAME));
            putParserHelper(KEY_YOUTUBE_USERNAME, new JsonStringParser(KEY_YOUTUBE_USERNAME));
            putParserHelper(KEY_YOUTUBE_CHANNEL_URL, new JsonStringParser(KEY_YOUTUBE_CHANNEL_URL));
            putParserHelper(KEY_SPOTIFY_SOCIAL_DISPLAY_NAME, new JsonStringParser(KEY_SPOTIFY_SOCIAL_DISPLAY_NAME));
            putParserHelper(KEY_SPOTIFY_SOCIAL_DEEPLINK_URL, new JsonStringParser(KEY_SPOTIFY_SOCIAL_DEEPLINK_URL));
            putParserHelper(KEY_SPOTIFY_SOCIAL_URL, new JsonStringParser(KEY_SPOTIFY_SOCIAL_URL));
        }

        @Override
        public void storeValue(String key, Object value, boolean isMaster) {
            // Fetched only for non-master loads; with isMaster true it stays null, every branch
            // below fails its guard, and each value is written to app-specific preferences by
            // storeFallbackValue instead.
            SocialPreferences socialPrefs = null;

            if (!isMaster) {
                socialPrefs = PreferencesFactory.getActiveSocialPreferences();
            }

            // Keys are compared with equals, so matching is case-sensitive: "facebooknamespace"
            // would not match here and would go to the fallback store.
            if (KEY_FACEBOOK_NAMESPACE.equals(key) && socialPrefs != null) {
                // Social values are passed to their setters as given, null or empty strings
                // included; only the Instagram id branch below filters them.
                socialPrefs.putFacebookShareAppNamespace((String) value);
            } else if (KEY_FACEBOOK_SCHEDULE_IMAGE_URL.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookShareLocationImageUrl((String) value);
            } else if (KEY_FACEBOOK_LOCATION_IMAGE_URL.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookShareScheduleImageUrl((String) value);
            } else if (KEY_FACEBOOK_LOCATION_TITLE.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookShareTitleLocation((String) value);
            } else if (KEY_FACEBOOK_SCHEDULE_TITLE.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookShareTitleSchedule((String) value);
            } else if (KEY_FACEBOOK_USERNAME.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookUserName((String) value);
            } else if (KEY_FACEBOOK_PAGEID.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookPageID((String) value);
            } else if (KEY_TWITTER_HASHTAG.equals(key) && socialPrefs != null) {
                socialPrefs.putTwitterHashName((String) value);
            } else if (Key_INSTAGRAM_USER_ID.equals(key) && socialPrefs != null) {
                // A null or empty id is ignored, so an earlier stored id survives; because the
                // branch was still taken, the value does not reach the fallback store either. For
                // example "" leaves the old id, while "12345" replaces it.
                if (value != null && !"".equalsIgnoreCase((String) value)) {
                    socialPrefs.putInstragramAccountId((String) value);
                }
            } else if (KEY_TWITTER_USERNAME.equals(key) && socialPrefs != null) {
                socialPrefs.putTwitterAtName((String) value);
            } else if (KEY_INSTAGRAM_HASHTAG.equals(key) && socialPrefs != null) {
                socialPrefs.putInstagramHashTag((String) value);
            } else if (KEY_TWITTER_USER_WIDGET_ID.equals(key) && socialPrefs != null) {
                socialPrefs.putTwitterUserWidgetId((String) value);
            } else if (KEY_TWITTER_MENTIONS_WIDGET_ID.equals(key) && socialPrefs != null) {
                socialPrefs.putTwitterMentionsWidgetId((String) value);
            } else if (KEY_TWITTER_HASHTAG_WIDGET_ID.equals(key) && socialPrefs != null) {
                socialPrefs.putTwitterHashtagWidgetId((String) value);
            } else if (KEY_INSTAGRAM_USERNAME.equals(key) && socialPrefs != null) {
                socialPrefs.putInstagramUsername((String) value);
            } else if (KEY_SNAPCHAT_USERNAME.equals(key) && socialPrefs != null) {
                socialPrefs.putSnapchatUsername((String) value);
            } else if (KEY_YOUTUBE_USERNAME.equals(key) && socialPrefs != null) {
                socialPrefs.putYoutubeUsername((String) value);
            } else if (KEY_YOUTUBE_CHANNEL_URL.equals(key) && socialPrefs != null) {
                socialPrefs.putYoutubeChannelUrl((String) value);
            } else if (KEY_SPOTIFY_SOCIAL_DISPLAY_NAME.equals(key) && socialPrefs != null) {
                socialPrefs.putSpotifyDisplayName((String) value);
            } else if (KEY_SPOTIFY_SOCIAL_DEEPLINK_URL.equals(key) && socialPrefs != null) {
                socialPrefs.putSpotifyDeepLinkUrl((String) value);
            } else if (KEY_SPOTIFY_SOCIAL_URL.equals(key) && socialPrefs != null) {
                socialPrefs.putSpotifySocialUrl((String) value);
            } else {
                // Unmatched keys are logged and stored under their own name in app-specific
                // preferences, typed by the value's runtime class.
                Log.w(TAG, "Unknown social key: " + key);
                AppSpecificSettingsLoader.storeFallbackValue(key, value);
            }
        }
    }

    /**
     * Loads the "Radio" section into the active app preferences; the parse mode alone goes to the
     * global preferences.
     */
    public static class RadioSettingsLoader extends BaseSettingsLoader {

        /**
         * Same JSON name as UrlsSettingsLoader.KEY_STREAM_URL, and both branches call
         * putRadioStreamUrl, so when both sections carry it, the section that comes later in the
         * dispatch decides the stored URL.
         */
        private static final String KEY_RADIO_STREAM_URL = "StreamURL";
        private static final String KEY_RADIO_INFO_URL = "StreamInfoURL";
        private static final String KEY_RADIO_HISTORY_ENABLED = "RadioHistoryEnabled";
        private static final String KEY_RADIO_PARSE_MODE = "RadioParseMode";

        private static final String KEY_SPOTIFY_CLIENT_ID = "SpotifyClientID";
        private static final String KEY_SPOTIFY_REDIRECT_URI = "SpotifyRedirectURI";
        private static final String KEY_SPOTIFY_PLAYLIST_URI = "SpotifyPlaylistURI";
        private static final String KEY_SOUNDCLOUD_PLAYLIST = "SoundcloudPlaylistURL";

        public RadioSettingsLoader() {
            super();

            putParserHelper(KEY_RADIO_STREAM_URL, new JsonStringParser(KEY_RADIO_STREAM_URL));
            putParserHelper(KEY_RADIO_INFO_URL, new JsonStringParser(KEY_RADIO_INFO_URL));
            // The only boolean key here; its value is cast to Boolean in storeValue, every other
            // Radio value to String.
            putParserHelper(KEY_RADIO_HISTORY_ENABLED, new JsonBooleanParser(KEY_RADIO_HISTORY_ENABLED));
            putParserHelper(KEY_RADIO_PARSE_MODE, new JsonStringParser(KEY_RADIO_PARSE_MODE));
            putParserHelper(KEY_SPOTIFY_CLIENT_ID, new JsonStringParser(KEY_SPOTIFY_CLIENT_ID));
            putParserHelper(KEY_SPOTIFY_REDIRECT_URI, new JsonStringParser(KEY_SPOTIFY_REDIRECT_URI));
            putParserHelper(KEY_SPOTIFY_PLAYLIST_URI, new JsonStringParser(KEY_SPOTIFY_PLAYLIST_URI));
            putParserHelper(KEY_SOUNDCLOUD_PLAYLIST, new JsonStringParser(KEY_SOUNDCLOUD_PLAYLIST));
        }

        /**
         * Routes Radio keys by exact name. RadioParseMode is turned into an enum by valueOf: an
         * unknown name throws IllegalArgumentException and a null throws NullPointerException,
         * both caught by persistValues, leaving the previous mode in place. Like the other
         * branches it runs only when appPrefs was fetched.
         */
        @Override
        public void storeValue(String key, Object value, boolean isMaster) {
            AppPreferences appPrefs = null;

            // Radio keys are written only for non-master loads; a master load leaves appPrefs null
            // and every Radio value takes the else branch.
            if (!isMaster) {
                appPrefs = PreferencesFactory.getActiveAppPreferences();
            }

            if (KEY_RADIO_STREAM_URL.equals(key) && appPrefs != null) {
                appPrefs.putRadioStreamUrl((String) value);
            } else if (KEY_RADIO_INFO_URL.equals(key) && appPrefs != null) {
                appPrefs.putRadioInfoUrl((String) value);
            } else if(KEY_RADIO_HISTORY_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.putRadioHistoryEnabled((Boolean) value);
            } else if (KEY_RADIO_PARSE_MODE.equals(key) && appPrefs != null) {
                // One of GlobalPreferences.RadioParseMode's names, e.g. "IHEART".
                PreferencesFactory.getGlobalPreferences().setRadioParseMode(GlobalPreferences.RadioParseMode.valueOf((String) value));
            } else if(KEY_SPOTIFY_CLIENT_ID.equals(key) && appPrefs != null) {
                appPrefs.putSpotifyClientId((String) value);
            } else if (KEY_SPOTIFY_REDIRECT_URI.equals(key) && appPrefs != null) {
                appPrefs.putSpotifyRedirecUri((String) value);
            } else if (KEY_SPOTIFY_PLAYLIST_URI.equals(key) && appPrefs != null) {
                appPrefs.putSpotifyPlaylistUri((String) value);
            } else if (KEY_SOUNDCLOUD_PLAYLIST.equals(key) && appPrefs != null) {
                appPrefs.putSoundcloudPlaylistUrl((String) value);
            } else {
                // Unknown Radio names land here, as does every key of a master load; the value
                // keeps its parsed type in the fallback store, the history flag as a Boolean.
                Log.w(TAG, "Unknown radio key: " + key);
                AppSpecificSettingsLoader.storeFallbackValue(key, value);
            }
        }
    }

    /**
     * Loads the "URLs" section; depending on the key, the value goes to the active app
     * preferences, the active social preferences or the global preferences.
     */
    public static class UrlsSettingsLoader extends BaseSettingsLoader {
        /**
         * See RadioSettingsLoader.KEY_RADIO_STREAM_URL: the same JSON name is written to the same
         * preference by both sections.
         */
        public static final String KEY_STREAM_URL = "StreamURL";
        public static final String KEY_ACCOUNT_URL = "AccountCreationURL";
        public static final String KEY_SPONSOR_WEB_URL = "DiscoverSponsorLinkURL";
        public static final String KEY_PRESENCE_ENPOINT = "PresenceEndpoint";
        public static final String KEY_TICKETS_URL = "TicketsUrl";
        public static final String KEY_INSTAGRAM_NEWS_URL = "InstagramNews";
        public static final String KEY_INSTAGRAM_SOCIAL_URL = "InstagramSocial";
        public static final String KEY_TWITTER_NEWS_URL = "TwitterNews";
        public static final String KEY_TWITTER_SOCIAL_URL = "TwitterSocial";
        public static final String KEY_DISCOVER_LOGO_LINK_URL = "DiscoverLogoLinkURL";
        public static final String KEY_HOMESCREEN_LOGO_IMAGE_URL = "HomescreenLogoImageUrl";

        public static final String KEY_PRIVACY_POLICY_TEXT = "PrivacyPolicyText";
        public static final String KEY_PRIVACY_POLICY_URL = "PrivacyPolicyUrl";
        public static final String KEY_TERMS_CONDITIONS_TEXT = "TermsAndCondText";
        public static final String KEY_TERMS_CONDITIONS_URL = "TermsAndCondUrl";
        public static final String KEY_SPOTIFY_SIGNUP_URL = "SpotifySignupUrl";
        public static final String KEY_APP_SURVEY_URL = "AppSurveyUrl";
        public static final String KEY_YOUTUBE_CHANNEL_URL = "YoutubeChannelUrl";

        /**
         * Registers a string parser for the URL and text keys, so each of these values reaches
         * storeValue as a String.
         */
        public UrlsSettingsLoader() {
            super();

            putParserHelper(KEY_STREAM_URL, new JsonStringParser(KEY_STREAM_URL));
            putParserHelper(KEY_TICKETS_URL, new JsonStringParser(KEY_TICKETS_URL));
            putParserHelper(KEY_ACCOUNT_URL, new JsonStringParser(KEY_ACCOUNT_URL));
            putParserHelper(KEY_SPONSOR_WEB_URL, new JsonStringParser(KEY_SPONSOR_WEB_URL));
            putParserHelper(KEY_PRESENCE_ENPOINT, new JsonStringParser(KEY_PRESENCE_ENPOINT));
            putParserHelper(KEY_INSTAGRAM_NEWS_URL, new JsonStringParser(KEY_INSTAGRAM_NEWS_URL));
            putParserHelper(KEY_INSTAGRAM_SOCIAL_URL, new JsonStringParser(KEY_INSTAGRAM_SOCIAL_URL));
            putParserHelper(KEY_TWITTER_NEWS_URL, new JsonStringParser(KEY_TWITTER_NEWS_URL));
            putParserHelper(KEY_TWITTER_SOCIAL_URL, new JsonStringParser(KEY_TWITTER_SOCIAL_URL));
            putParserHelper(KEY_DISCOVER_LOGO_LINK_URL, new JsonStringParser(KEY_DISCOVER_LOGO_LINK_URL));
            putParserHelper(KEY_HOMESCREEN_LOGO_IMAGE_URL, new JsonStringParser(KEY_HOMESCREEN_LOGO_IMAGE_URL));
            putParserHelper(KEY_APP_SURVEY_URL, new JsonStringParser(KEY_APP_SURVEY_URL));
            putParserHelper(KEY_SPOTIFY_SIGNUP_URL, new JsonStringParser(KEY_SPOTIFY_SIGNUP_URL));
            putParserHelper(KEY_PRIVACY_POLICY_TEXT, new JsonStringParser(KEY_PRIVACY_POLICY_TEXT));
            putParserHelper(KEY_PRIVACY_POLICY_URL, new JsonStringParser(KEY_PRIVACY_POLICY_URL));
            putParserHelper(KEY_TERMS_CONDITIONS_TEXT, new JsonStringParser(KEY_TERMS_CONDITIONS_TEXT));
            putParserHelper(KEY_TERMS_CONDITIONS_URL, new JsonStringParser(KEY_TERMS_CONDITIONS_URL));
        }

        @Override
        public void storeValue(String key, Object value, boolean isMaster) {
            AppPreferences appPrefs = null;
            SocialPreferences socialPrefs = null;
            GlobalPreferences globalPrefs = null;

            // The three preference objects are fetched together only for non-master loads; every
            // branch below is guarded by appPrefs, so in master mode all URLs settings take the
            // fallback path.
            if(!isMaster) {
                globalPrefs = PreferencesFactory.getGlobalPreferences();
                appPrefs = PreferencesFactory.getActiveAppPreferences();
                socialPrefs = PreferencesFactory.getActiveSocialPreferences();
            }

            if (KEY_STREAM_URL.equals(key) && appPrefs != null) {
                appPrefs.putRadioStreamUrl((String) value);
            } else if(KEY_TICKETS_URL.equals(key) && appPrefs != null) {
                appPrefs.putTicketUrl((String) value);
            } else if (KEY_SPONSOR_WEB_URL.equals(key) && appPrefs != null) {
                appPrefs.putSponsorWebUrl((String) value);
            } else if (KEY_PRESENCE_ENPOINT.equals(key) && appPrefs != null) {
                appPrefs.putPresenceUrl((String) value);
            } else if (KEY_INSTAGRAM_NEWS_URL.equals(key) && appPrefs != null) {
                socialPrefs.putgetInstagramNewsUrl((String) value);
            } else if (KEY_INSTAGRAM_SOCIAL_URL.equals(key) && appPrefs != null) {
                socialPrefs.putInstagramSocialUrl((String) value);
            } else if (KEY_TWITTER_NEWS_URL.equals(key) && appPrefs != null) {
                socialPrefs.putTwitterNewsUrl((String) value);
            } else if (KEY_TWITTER_SOCIAL_URL.equals(key) && appPrefs != null) {
                socialPrefs.putTwitterSocialUrl((String) value);
            } else if (KEY_DISCOVER_LOGO_LINK_URL.equals(key) && appPrefs != null) {
                appPrefs.putDiscoverLogoWebUrl((String) value);
            } else if (KEY_HOMESCREEN_LOGO_IMAGE_URL.equals(key) && appPrefs != null) {
                appPrefs.putHomescreenLogoImageUrl((String) value);
            } else if (KEY_APP_SURVEY_URL.equals(key) && appPrefs != null) {
                // The survey, signup, privacy and terms settings are written to the global
                // preferences object rather than to the active project's app preferences.
                globalPrefs.setAppSurveyUrl((String) value);
            } else if (KEY_SPOTIFY_SIGNUP_URL.equals(key) && appPrefs != null) {
                globalPrefs.setSpotifySignupUrl((String) value);
            } else if(KEY_PRIVACY_POLICY_TEXT.equals(key) && appPrefs != null) {
                globalPrefs.setPrivacyPolicyText((String) value);
            } else if(KEY_PRIVACY_POLICY_URL.equals(key) && appPrefs != null) {
                globalPrefs.setPrivacyPolicyUrl((String) value);
            } else if(KEY_TERMS_CONDITIONS_TEXT.equals(key) && appPrefs != null) {
                globalPrefs.setTermsAndConditionsText((String) value);
            } else if(KEY_TERMS_CONDITIONS_URL.equals(key) && appPrefs != null) {
                globalPrefs.setTermsAndConditionsUrl((String) value);
            } else {
                // Unknown URL names are kept in app-specific preferences under their own name.
                Log.w(TAG, "Unknown url settings key: " + key);
                AppSpecificSettingsLoader.storeFallbackValue(key, value);
            }
        }
    }

    /**
     * Loads the "Keys" section of credentials and identifiers. FacebookAPIKey and PresenceExpoID
     * are parsed as longs, UAInProduction and UseTestProximity as booleans, and the rest as
     * strings.
     */
    public static class KeysSettingsLoader extends BaseSettingsLoader {

        public static final String KEY_FACEBOOK_API_KEY = "FacebookAPIKey";
        public static final String KEY_FACEBOOK_API_SECRET = "FacebookAPISecret";
        public static final String KEY_PRESENCE_TOKEN = "PresenceAPIToken";
        public static final String KEY_PRESENCE_ID = "PresenceExpoID";
        public static final String KEY_AXS_PARTNER_ID = "AxsPartnerId";
        public static final String KEY_AXS_CLIENT_ID = "AxsClientId";
        public static final String KEY_AXS_CLIENT_SECRET = "AxsClientSecret";
        public static final String KEY_USE_TEST_PRESENCE = "UseTestProximity";
        public static final String KEY_UA_IN_PRODUCTION = "UAInProduction";

        /**
         * Parser types here fix the casts in storeValue: PresenceExpoID arrives as Long and
         * UseTestProximity as Boolean.
         */
        public KeysSettingsLoader() {
            super();

            putParserHelper(KEY_FACEBOOK_API_KEY, new JsonLongParser(KEY_FACEBOOK_API_KEY));
            putParserHelper(KEY_FACEBOOK_API_SECRET, new JsonStringParser(KEY_FACEBOOK_API_SECRET));
            putParserHelper(KEY_UA_IN_PRODUCTION, new JsonBooleanParser(KEY_UA_IN_PRODUCTION));
            putParserHelper(KEY_PRESENCE_TOKEN, new JsonStringParser(KEY_PRESENCE_TOKEN));
            putParserHelper(KEY_PRESENCE_ID, new JsonLongParser(KEY_PRESENCE_ID));
            putParserHelper(KEY_AXS_PARTNER_ID, new JsonStringParser(KEY_AXS_PARTNER_ID));
            putParserHelper(KEY_AXS_CLIENT_ID, new JsonStringParser(KEY_AXS_CLIENT_ID));
            putParserHelper(KEY_AXS_CLIENT_SECRET, new JsonStringParser(KEY_AXS_CLIENT_SECRET));
            putParserHelper(KEY_USE_TEST_PRESENCE, new JsonBooleanParser(KEY_USE_TEST_PRESENCE));

        }

        @Override
        public void storeValue(String key, Object value, boolean isMaster) {
            SocialPreferences socialPrefs = null;
            AppPreferences appPrefs = null;

            // Both preference objects are fetched only for non-master loads.
            if (!isMaster) {
                socialPrefs = PreferencesFactory.getActiveSocialPreferences();
                appPrefs = PreferencesFactory.getActiveAppPreferences();
            }

            // FacebookAPISecret is written to the social preferences; the presence and Axs keys go
            // to the app preferences.
            if (KEY_FACEBOOK_API_SECRET.equals(key) && socialPrefs != null) {
                socialPrefs.putFacebookApiSecret((String) value);
            } else if(KEY_PRESENCE_TOKEN.equals(key) && appPrefs != null){
                appPrefs.putPresenceToken((String) value);
            } else if(KEY_PRESENCE_ID.equals(key) && appPrefs != null){
                // The Long cast matches the JsonLongParser registered for PresenceExpoID; changing
                // that parser means changing this cast too.
                appPrefs.putPresenceExpositionId((Long) value);
            } else if(KEY_AXS_PARTNER_ID.equals(key) && appPrefs != null){
                appPrefs.setAxsPartnerId((String) value);
            } else if (KEY_AXS_CLIENT_ID.equals(key) && appPrefs != null) {
                appPrefs.setAxsClientId((String) value);
            } else if (KEY_AXS_CLIENT_SECRET.equals(key) && appPrefs != null) {
                appPrefs.setAxsClientSecret((String) value);
            } else if (KEY_USE_TEST_PRESENCE.equals(key)) {
                appPrefs.putShouldUsePresenceTestInfo((Boolean) value);
            } else {
                Log.w(TAG, "Unknown settings key: " + key);
                AppSpecificSettingsLoader.storeFallbackValue(key, value);
            }
        }
    }

    /**
     * Loads the "Features" section of mostly boolean switches. Values go to the active app
     * preferences, except the sync, sharing and beacon switches, which go to the global
     * preferences.
     */
    public static class FeaturesSettingsLoader extends BaseSettingsLoader {
        private static final String KEY_FEATURE_EVENT_REVIEWS = "EventReviewsEnabled";
        /**
         * The constant name differs from its JSON value; "DiscoverStageId" is what is matched, and
         * it is parsed as a long.
         */
        private static final String KEY_FEATURE_TABS_DISCOVER_ENABLED = "DiscoverStageId";

        private static final String KEY_FEATURE_DISCOVER_POI_CATEGORY_ID = "DiscoverPOICategoryId";
        private static final String KEY_FEATURE_DISCOVER_SPLASH_IMAGE_ENABLED = "DiscoverSplashImageEnabled";
        private static final String KEY_FEATURE_CUSTOM_NEWS = "UseMasterAppNews";
        private static final String KEY_FEATURE_TBD_EVENTS_ENABLED = "TBDEventsEnabled";
        protected static final String KEY_FEATURE_SCHEDULE_COUNT_ENABLED = "ScheduleCountEnabled";
        protected static final String KEY_FEATURE_ARTIST_LIKES_ENABLED = "ArtistLikesEnabled";
        protected static final String KEY_FEATURE_ARTIST_SOCIAL_SHARING_ENABLED = "ArtistSharingEnabled";
        protected static final String KEY_FEATURE_POI_SOCIAL_SHARING_ENABLED = "POISharingEnabled";
        protected static final String KEY_FEATURE_STAGE_SOCIAL_SHARING_ENABLED = "StageSharingEnabled";
        protected static final String KEY_FEATURE_PARKING_SOCIAL_SHARING_ENABLED = "ParkingSharingEnabled";
        private static final String KEY_FEATURE_EVENT_TITLE = "EventTitleEnabled";
        protected static final String KEY_FEATURE_GRID_VIEW_ENABLED = "GridViewEnabled";
        private static final String KEY_FEATURE_SCHEDULING_MULTIPLE_TRACKS = "TrackSchedulingAllowsMultipleSelection";
        private static final String KEY_FEATURE_TRACK_SCHEDULING = "trackScheduleEnabled";
        private static final String KEY_FEATURE_LINEUP_SPONSORS = "LineupSponsorsEnabled";
        private static final String KEY_FEATURE_POI_SPONSORS = "POISponsorsEnabled";
        private static final String KEY_FEATURE_SHOW_ASSOCIATED_PERFORMERS = "ShowAssociatedPerformers";
        private static final String KEY_FEATURE_FESTAPP_SHOWS_TOUR_DETAILS = "FestAppShowsTourDetails";
        private static final String KEY_FEATURE_SYNC_MODE = "SyncMode";
        private static final String KEY_FEATURE_SYNC_BANNER = "SyncBanner";
        private static final String KEY_FEATURE_SYNC_MY_SCHEDULE_ENABLED = "SyncMyScheduleEnabled";
        private static final String KEY_FEATURE_SCHEDULE_SHARING_ENABLED = "ScheduleSharingEnabled";
        private static final String KEY_FEATURE_LOCATION_SHARING_ENABLED = "LocationSharingEnabled";
        private static final String KEY_FEATURE_BEACON_SCANNING_ENABLED = "BeaconScanningEnabled";

        /**
         * Almost every key uses a boolean parser, so storeValue casts to Boolean; the exceptions
         * are DiscoverStageId (Long) and DiscoverPOICategoryId and SyncMode (String).
         */
        public FeaturesSettingsLoader() {
            super();

            putParserHelper(KEY_FEATURE_EVENT_REVIEWS, new JsonBooleanParser(KEY_FEATURE_EVENT_REVIEWS));
            putParserHelper(KEY_FEATURE_CUSTOM_NEWS, new JsonBooleanParser(KEY_FEATURE_CUSTOM_NEWS));
            putParserHelper(KEY_FEATURE_TABS_DISCOVER_ENABLED, new JsonLongParser(KEY_FEATURE_TABS_DISCOVER_ENABLED));
            putParserHelper(KEY_FEATURE_DISCOVER_SPLASH_IMAGE_ENABLED, new JsonBooleanParser(KEY_FEATURE_DISCOVER_SPLASH_IMAGE_ENABLED));
            putParserHelper(KEY_FEATURE_DISCOVER_POI_CATEGORY_ID, new JsonStringParser(KEY_FEATURE_DISCOVER_POI_CATEGORY_ID));
            putParserHelper(KEY_FEATURE_TBD_EVENTS_ENABLED, new JsonBooleanParser(KEY_FEATURE_TBD_EVENTS_ENABLED));
            putParserHelper(KEY_FEATURE_SCHEDULE_COUNT_ENABLED, new JsonBooleanParser(KEY_FEATURE_SCHEDULE_COUNT_ENABLED));
            putParserHelper(KEY_FEATURE_ARTIST_LIKES_ENABLED, new JsonBooleanParser(KEY_FEATURE_ARTIST_LIKES_ENABLED));
            putParserHelper(KEY_FEATURE_ARTIST_SOCIAL_SHARING_ENABLED, new JsonBooleanParser(KEY_FEATURE_ARTIST_SOCIAL_SHARING_ENABLED));
            putParserHelper(KEY_FEATURE_POI_SOCIAL_SHARING_ENABLED, new JsonBooleanParser(KEY_FEATURE_POI_SOCIAL_SHARING_ENABLED));
            putParserHelper(KEY_FEATURE_STAGE_SOCIAL_SHARING_ENABLED, new JsonBooleanParser(KEY_FEATURE_STAGE_SOCIAL_SHARING_ENABLED));
            putParserHelper(KEY_FEATURE_PARKING_SOCIAL_SHARING_ENABLED, new JsonBooleanParser(KEY_FEATURE_PARKING_SOCIAL_SHARING_ENABLED));
            putParserHelper(KEY_FEATURE_LINEUP_SPONSORS, new JsonBooleanParser(KEY_FEATURE_LINEUP_SPONSORS));
            putParserHelper(KEY_FEATURE_POI_SPONSORS, new JsonBooleanParser(KEY_FEATURE_POI_SPONSORS));
            putParserHelper(KEY_FEATURE_SHOW_ASSOCIATED_PERFORMERS, new JsonBooleanParser(KEY_FEATURE_SHOW_ASSOCIATED_PERFORMERS));
            putParserHelper(KEY_FEATURE_EVENT_TITLE, new JsonBooleanParser(KEY_FEATURE_EVENT_TITLE));
            putParserHelper(KEY_FEATURE_GRID_VIEW_ENABLED, new JsonBooleanParser(KEY_FEATURE_GRID_VIEW_ENABLED));
            putParserHelper(KEY_FEATURE_TRACK_SCHEDULING, new JsonBooleanParser(KEY_FEATURE_TRACK_SCHEDULING));
            putParserHelper(KEY_FEATURE_SCHEDULING_MULTIPLE_TRACKS,
                    new JsonBooleanParser(KEY_FEATURE_SCHEDULING_MULTIPLE_TRACKS));
            putParserHelper(KEY_FEATURE_FESTAPP_SHOWS_TOUR_DETAILS,
                    new JsonBooleanParser(KEY_FEATURE_FESTAPP_SHOWS_TOUR_DETAILS));
            putParserHelper(KEY_FEATURE_SYNC_MODE, new JsonStringParser(KEY_FEATURE_SYNC_MODE));
            putParserHelper(KEY_FEATURE_SYNC_BANNER, new JsonBooleanParser(KEY_FEATURE_SYNC_BANNER));
            putParserHelper(KEY_FEATURE_SYNC_MY_SCHEDULE_ENABLED, new JsonBooleanParser(KEY_FEATURE_SYNC_MY_SCHEDULE_ENABLED));
            putParserHelper(KEY_FEATURE_SCHEDULE_SHARING_ENABLED, new JsonBooleanParser(KEY_FEATURE_SCHEDULE_SHARING_ENABLED));
            putParserHelper(KEY_FEATURE_LOCATION_SHARING_ENABLED, new JsonBooleanParser(KEY_FEATURE_LOCATION_SHARING_ENABLED));
            putParserHelper(KEY_FEATURE_BEACON_SCANNING_ENABLED, new JsonBooleanParser(KEY_FEATURE_BEACON_SCANNING_ENABLED));
        }

        @Override
        public void storeValue(String key, Object value, boolean isMaster) {
            AppPreferences appPrefs = null;

            // Feature values are written only for non-master loads.
            if (!isMaster) {
                appPrefs = PreferencesFactory.getActiveAppPreferences();
            }

            // Each branch checks appPrefs even when it writes to the global preferences, so those
            // global switches are also skipped in a master load and go to the fallback store.
            if(KEY_FEATURE_CUSTOM_NEWS.equals(key) && appPrefs != null) {
                appPrefs.putUseMasterAppNewsEnabled((Boolean) value);
            } else if(KEY_FEATURE_TABS_DISCOVER_ENABLED.equals(key) && appPrefs != null) {
                // The Long cast matches the JsonLongParser registered for DiscoverStageId.
                appPrefs.putDiscoverStageId((Long) value);
            } else if(KEY_FEATURE_DISCOVER_SPLASH_IMAGE_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.putDiscoverSplashImageEnabled((Boolean) value);
            } else if(KEY_FEATURE_EVENT_REVIEWS.equals(key) && appPrefs != null) {
                appPrefs.setEventReviewsEnabled((Boolean) value);
            } else if (KEY_FEATURE_DISCOVER_POI_CATEGORY_ID.equals(key) && appPrefs != null) {
                // The string value is parsed to an int: "42" stores 42, while "abc" or a null
                // value throws, the exception is caught by persistValues, and the old category id
                // stays.
                appPrefs.putDiscoverPOICategoryId(Integer.parseInt(value.toString()));
            } else if (KEY_FEATURE_TBD_EVENTS_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.putTbdEventsEnabled((Boolean) value);
            } else if (KEY_FEATURE_GRID_VIEW_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.setGridViewEnabled((Boolean) value);
            } else if(KEY_FEATURE_SCHEDULE_COUNT_ENABLED.equals(key) && appPrefs != null) {
                // The try catches a failure of this one setter here, so it is printed without
                // reaching the handler in persistValues.
                try {
                    appPrefs.setShowScheduleCounts((Boolean) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_FEATURE_ARTIST_LIKES_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.setLikesEnabled((Boolean) value);
            } else if (KEY_FEATURE_ARTIST_SOCIAL_SHARING_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.setArtistSharingEnabled((Boolean) value);
            } else if (KEY_FEATURE_POI_SOCIAL_SHARING_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.setPoiSharingEnabled((Boolean) value);
            } else if (KEY_FEATURE_STAGE_SOCIAL_SHARING_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.setStageSharingEnabled((Boolean) value);
            } else if (KEY_FEATURE_PARKING_SOCIAL_SHARING_ENABLED.equals(key) && appPrefs != null) {
                appPrefs.setParkingSharingEnabled((Boolean) value);
            } else if (KEY_FEATURE_LINEUP_SPONSORS.equals(key) && appPrefs != null) {
                appPrefs.setLineupSponsorsEnabled((Boolean) value);
            } else if (KEY_FEATURE_POI_SPONSORS.equals(key) && appPrefs != null) {
                appPrefs.setPOISponsorsEnabled((Boolean) value);
            } else if (KEY_FEATURE_SHOW_ASSOCIATED_PERFORMERS.equals(key) && appPrefs != null) {
                appPrefs.setShowAssociatedPerformers((Boolean) value);
            } else if (KEY_FEATURE_EVENT_TITLE.equals(key) && appPrefs != null) {
                appPrefs.setEventTitleEnabled((Boolean) value);
            } else if (KEY_FEATURE_TRACK_SCHEDULING.equals(key) && appPrefs != null) {
                appPrefs.setTrackScheduleEnabled((Boolean) value);
            } else if (KEY_FEATURE_SCHEDULING_MULTIPLE_TRACKS.equals(key) && appPrefs != null) {
                appPrefs.setMultipleTracks((Boolean) value);
            } else if (KEY_FEATURE_FESTAPP_SHOWS_TOUR_DETAILS.equals(key) && appPrefs != null) {
                appPrefs.setFestappShowsTourDetails((Boolean) value);
            } else if (KEY_FEATURE_SYNC_MODE.equals(key) && appPrefs != null) {
                // One of GlobalPreferences.SyncMode's names, e.g. "NOVA".
                PreferencesFactory.getGlobalPreferences().setSyncMode(GlobalPreferences.SyncMode.valueOf((String) value));
            } else if (KEY_FEATURE_SYNC_BANNER.equals(key) && appPrefs != null) {
                // SyncMode, in the branch above, goes through valueOf on the string, so an unknown
                // name throws IllegalArgumentException that persistValues catches; this and the
                // following switches write the global preferences.
                PreferencesFactory.getGlobalPreferences().setSyncBanner((Boolean) value);
            } else if (KEY_FEATURE_SYNC_MY_SCHEDULE_ENABLED.equals(key) && appPrefs != null) {
                PreferencesFactory.getGlobalPreferences().setSyncMyScheduleEnabled((Boolean) value);
            } else if (KEY_FEATURE_SCHEDULE_SHARING_ENABLED.equals(key) && appPrefs != null) {
                PreferencesFactory.getGlobalPreferences().setSharingScheduleEnabled((Boolean) value);
            } else if (KEY_FEATURE_LOCATION_SHARING_ENABLED.equals(key) && appPrefs != null) {
                PreferencesFactory.getGlobalPreferences().setSharingLocationEnabled((Boolean) value);
            } else if (KEY_FEATURE_BEACON_SCANNING_ENABLED.equals(key) && appPrefs != null) {
                PreferencesFactory.getGlobalPreferences().setBeaconScanningEnabled((Boolean) value);
            } else {
                // Unknown feature names are stored in app-specific preferences with their parsed
                // type.
                Log.w(TAG, "Unknown features key: " + key);
                AppSpecificSettingsLoader.storeFallbackValue(key, value);
            }
        }
    }

    /**
     * Loads the "General" section. Countdown and StageId arrive as Long, the flags as Boolean, and
     * everything else as String, including numeric settings such as the scan periods, which
     * storeValue converts with Integer.parseInt.
     */
    public static final class GeneralSettingsLoader extends BaseSettingsLoader {

        public static final String KEY_FESTIVAL_NAME = "FestivalName";
        public static final String KEY_FESTIVAL_TIME_ZONE = "FestivalTimeZone";
        public static final String KEY_FESTIVAL_LOCATION = "FestivalLocation";
        public static final String KEY_ACCENT_COLOR = "AccentColor";
        public static final String KEY_TINT_COLOR = "TintColor";
        public static final String KEY_STAGE_ID = "StageId";
        public static final String KEY_COUNTDOWN = "Countdown";
        public static final String KEY_SHOW_SPLASH_VIEW = "ShowSplashView";
        public static final String KEY_GEOFENCE_TEST_MODE = "GeofenceTestMode";
        public static final String KEY_LOCALIZED_PACKAGE = "LocalizedPackage";
        public static final String KEY_BACKGROUND_SCAN_PERIOD = "BackgroundScanPeriod";
        public static final String KEY_BACKGROUND_SCAN_BETWEEN_PERIOD = "BackgroundScanBetweenPeriod";
        public static final String KEY_FOREGROUND_SCAN_PERIOD = "ForegroundScanPeriod";
        public static final String KEY_FOREGROUND_SCAN_BETWEEN_PERIOD = "ForegroundScanBetweenPeriod";
        public static final String KEY_REGION_EXIT_PERIOD = "RegionExitPeriod";
        public static final String KEY_POI_IDS_SORT_BY_TYPE = "POICategoriesToSortByType";

        public static final String KEY_VENUE_PIN_NAME = "VenuePinName";
        public static final String KEY_VENUE_PIN_COLOR = "VenuePinColor";

        public static final String KEY_LIVESTORY_URL = "LiveStoryUrl";
        public static final String KEY_CITIZEN_APP_ID = "CitizenAppId";
        public static final String KEY_CITIZEN_APP_TOKEN = "CitizenAppToken";
        public static final String KEY_DISCOVER_RESULTS_COUNT = "DiscoverResultsCount";
        public static final String KEY_COLOCATOR_APP_KEY = "CoLocatorAppKey";
        public static final String KEY_LIVECHAT_URL = "LiveChatUrl";
        public static final String KEY_LIVEORDER_URL = "LiveOrderURL";
        public static final String KEY_LIVECHAT_PUSH_BASE_URL = "LiveChatPushBaseUrl";
        public static final String KEY_LIVERESERVATIONS_URL = "LiveReservationsUrl";
        public static final String KEY_UNIVERSAL_SEARCH_API_URL = "UniversalSearchApiUrl";
        public static final String KEY_FIREBASE_APP_ID_ANDROID = "FirebaseAppIdAndroid";

        public static final String KEY_TIME_BETWEEN_SPONSORS = "TimeBetweenSponsors";
        public static final String KEY_REQUIRES_LOGIN = "RequiresLogin";
        public static final String KEY_FEEDBACK_EMAIL_ADDRESS = "FeedbackEmailAddress";

        /**
         * Each parser's output type has to match the cast in storeValue; for example RequiresLogin
         * is boolean-parsed and cast to Boolean, and the scan periods are string-parsed and then
         * converted.
         */
        public GeneralSettingsLoader() {
            super();

            putParserHelper(KEY_FESTIVAL_NAME, new JsonStringParser(KEY_FESTIVAL_NAME));
            putParserHelper(KEY_FEEDBACK_EMAIL_ADDRESS, new JsonStringParser(KEY_FEEDBACK_EMAIL_ADDRESS));
            putParserHelper(KEY_COUNTDOWN, new JsonLongParser(KEY_COUNTDOWN));
            putParserHelper(KEY_TINT_COLOR, new JsonStringParser(KEY_TINT_COLOR));
            putParserHelper(KEY_FESTIVAL_LOCATION, new JsonStringParser(KEY_FESTIVAL_LOCATION));
            putParserHelper(KEY_FESTIVAL_TIME_ZONE, new JsonStringParser(KEY_FESTIVAL_TIME_ZONE));
            putParserHelper(KEY_SHOW_SPLASH_VIEW, new JsonBooleanParser(KEY_SHOW_SPLASH_VIEW));
            putParserHelper(KEY_GEOFENCE_TEST_MODE, new JsonBooleanParser(KEY_GEOFENCE_TEST_MODE));
            putParserHelper(KEY_LOCALIZED_PACKAGE, new JsonBooleanParser(KEY_LOCALIZED_PACKAGE));
            putParserHelper(KEY_STAGE_ID, new JsonLongParser(KEY_STAGE_ID));
            putParserHelper(KEY_ACCENT_COLOR, new JsonStringParser(KEY_ACCENT_COLOR));
            putParserHelper(KEY_BACKGROUND_SCAN_PERIOD, new JsonStringParser(KEY_BACKGROUND_SCAN_PERIOD));
            putParserHelper(KEY_BACKGROUND_SCAN_BETWEEN_PERIOD, new JsonStringParser(KEY_BACKGROUND_SCAN_BETWEEN_PERIOD));
            putParserHelper(KEY_FOREGROUND_SCAN_PERIOD, new JsonStringParser(KEY_FOREGROUND_SCAN_PERIOD));
            putParserHelper(KEY_FOREGROUND_SCAN_BETWEEN_PERIOD, new JsonStringParser(KEY_FOREGROUND_SCAN_BETWEEN_PERIOD));
            putParserHelper(KEY_REGION_EXIT_PERIOD, new JsonStringParser(KEY_REGION_EXIT_PERIOD));
            putParserHelper(KEY_POI_IDS_SORT_BY_TYPE, new JsonStringParser(KEY_POI_IDS_SORT_BY_TYPE));

            putParserHelper(KEY_VENUE_PIN_NAME, new JsonStringParser(KEY_VENUE_PIN_NAME));
            putParserHelper(KEY_VENUE_PIN_COLOR, new JsonStringParser(KEY_VENUE_PIN_COLOR));
            putParserHelper(KEY_LIVESTORY_URL, new JsonStringParser(KEY_LIVESTORY_URL));
            putParserHelper(KEY_CITIZEN_APP_ID, new JsonStringParser(KEY_CITIZEN_APP_ID));
            putParserHelper(KEY_CITIZEN_APP_TOKEN, new JsonStringParser(KEY_CITIZEN_APP_TOKEN));
            putParserHelper(KEY_DISCOVER_RESULTS_COUNT, new JsonStringParser(KEY_DISCOVER_RESULTS_COUNT));
            putParserHelper(KEY_COLOCATOR_APP_KEY, new JsonStringParser(KEY_COLOCATOR_APP_KEY));
            putParserHelper(KEY_LIVECHAT_URL, new JsonStringParser(KEY_LIVECHAT_URL));
            putParserHelper(KEY_LIVEORDER_URL, new JsonStringParser(KEY_LIVEORDER_URL));
            putParserHelper(KEY_LIVECHAT_PUSH_BASE_URL, new JsonStringParser(KEY_LIVECHAT_PUSH_BASE_URL));
            putParserHelper(KEY_UNIVERSAL_SEARCH_API_URL, new JsonStringParser(KEY_UNIVERSAL_SEARCH_API_URL));
            putParserHelper(KEY_FIREBASE_APP_ID_ANDROID, new JsonStringParser(KEY_FIREBASE_APP_ID_ANDROID));
            putParserHelper(KEY_TIME_BETWEEN_SPONSORS, new JsonStringParser(KEY_TIME_BETWEEN_SPONSORS));
            putParserHelper(KEY_REQUIRES_LOGIN, new JsonBooleanParser(KEY_REQUIRES_LOGIN));
            putParserHelper(KEY_LIVERESERVATIONS_URL, new JsonStringParser(KEY_LIVERESERVATIONS_URL));
        }

        /**
         * Routes General keys. LocalizedPackage is matched and then ignored, so it is neither
         * stored nor passed to the fallback store. FestivalTimeZone is written twice, as the
         * weather and the festival time zone.
         */
        @Override
        public void storeValue(String key, Object value, boolean isMaster) {

            AppPreferences appPrefs = null;
            GlobalPreferences globalPrefs = null;

            // appPrefs and globalPrefs are both fetched only for non-master loads.
            if (!isMaster) {
                appPrefs = PreferencesFactory.getActiveAppPreferences();
            }

            if (!isMaster) {
                globalPrefs = PreferencesFactory.getGlobalPreferences();
            }

            // Debug trace of the mode, logged once for each General key stored.
            Log.d(TAG, "isMaster = " + isMaster);

            if(KEY_FESTIVAL_NAME.equals(key) && appPrefs != null) {
                appPrefs.putAppName((String) value);
            } else if(KEY_COUNTDOWN.equals(key) && appPrefs != null) {
                appPrefs.putCountdown((Long) value);
            } else if (KEY_FESTIVAL_LOCATION.equals(key) && appPrefs != null) {
                appPrefs.putFestivalLocation((String) value);
            } else if (KEY_FESTIVAL_TIME_ZONE.equals(key) && appPrefs != null) {
                // One string feeds both time zone preferences, so this key sets them to the same
                // value.
                appPrefs.putWeatherTimezone((String) value);
                appPrefs.putFestivalTimezone((String) value);
            } else if (KEY_SHOW_SPLASH_VIEW.equals(key) && appPrefs != null) {
                appPrefs.putShowSplashView((Boolean)value);
            } else if (KEY_GEOFENCE_TEST_MODE.equals(key) && appPrefs != null) {
                appPrefs.setGeofenceTestMode((Boolean)value);
            } else if (KEY_GEOFENCE_TEST_MODE.equals(key) && appPrefs != null) {
                appPrefs.setGeofenceTestMode((Boolean)value);
            } else if (KEY_STAGE_ID.equals(key) && globalPrefs != null) {
                appPrefs.putStageId((Long)value);
            } else if (KEY_LOCALIZED_PACKAGE.equals(key) && appPrefs != null) {
                // no op
            } else if (KEY_ACCENT_COLOR.equals(key) && appPrefs != null) {
                appPrefs.putAccentColor((String)value);
            } else if (KEY_BACKGROUND_SCAN_PERIOD.equals(key) && appPrefs != null) {
                // Scan periods arrive as strings and are parsed to int: "1100" stores 1100, while
                // "1.5", "" or null throws NumberFormatException, which is printed here and leaves
                // the previous period in place.
                try {
                    appPrefs.setBackgroundScanPeriod(Integer.parseInt((String)value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_BACKGROUND_SCAN_BETWEEN_PERIOD.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setBackgroundScanBetweenPeriod(Integer.parseInt((String)value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_FOREGROUND_SCAN_PERIOD.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setForegroundScanPeriod(Integer.parseInt((String)value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_FOREGROUND_SCAN_BETWEEN_PERIOD.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setForegroundScanBetweenPeriod(Integer.parseInt((String)value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_REGION_EXIT_PERIOD.equals(key) && appPrefs != null) {
                // RegionExitPeriod is registered with a string parser in the constructor, like the
                // other period keys.
                try {
                    appPrefs.setRegionExitPeriod(Integer.parseInt((String)value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_POI_IDS_SORT_BY_TYPE.equals(key) && appPrefs != null) {
                try {
                    // Stored as the raw string, without splitting or checking it here.
                    appPrefs.putPOIIdsToSortByType((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_VENUE_PIN_NAME.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setMapVenueName((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_VENUE_PIN_COLOR.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setMapVenueColor((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_LIVESTORY_URL.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setLiveStoryUrl((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_CITIZEN_APP_ID.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setCitizenAppId((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_CITIZEN_APP_TOKEN.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setCitizenAppToken((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_DISCOVER_RESULTS_COUNT.equals(key) && appPrefs != null) {
                // Same conversion as the scan periods: "25" stores 25, and a non-numeric value is
                // printed and leaves the count unchanged.
                try {
                    appPrefs.setDiscoverResultsCount(Integer.parseInt((String)value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_COLOCATOR_APP_KEY.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setCoLocatorAppKey((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_LIVECHAT_URL.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setLiveChatUrl((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_LIVEORDER_URL.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setLiveOrderUrl((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_LIVECHAT_PUSH_BASE_URL.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setLiveChatPushBaseUrl((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_LIVERESERVATIONS_URL.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setLiveReservationsUrl((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_UNIVERSAL_SEARCH_API_URL.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setUniversalSearchApiUrl((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_FIREBASE_APP_ID_ANDROID.equals(key) && appPrefs != null) {
                try {
                    appPrefs.setFirebaseAppIdAndroid((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_TIME_BETWEEN_SPONSORS.equals(key) && appPrefs != null) {
                // Unlike the other numeric settings, a bad value here resets the setting to 0
                // instead of keeping the previous one: "15" stores 15, "15s" stores 0.
                try {
                    appPrefs.setTimeBetweenSponsors(Integer.parseInt((String)value));
                } catch (Exception e) {
                    appPrefs.setTimeBetweenSponsors(0);
                    e.printStackTrace();
                }
            } else if (KEY_REQUIRES_LOGIN.equals(key) && appPrefs != null) {
                try {
                    // The Boolean cast matches the boolean parser of RequiresLogin; a
                    // ClassCastException would be printed here rather than in persistValues.
                    appPrefs.setRequiresLogin((Boolean)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_FEEDBACK_EMAIL_ADDRESS.equals(key) && appPrefs != null) {
                // The feedback address is the only General value written to the global
                // preferences.
                globalPrefs.setFeedbackEmailAddress((String) value);
            } else {
                // Unknown General names, and every General key of a master load, are stored in
                // app-specific preferences.
                Log.w(TAG, "Unknown general key: " + key);
                AppSpecificSettingsLoader.storeFallbackValue(key, value);
            }
        }
    }

    /**
     * Stores the free-form "AppSpecific" object: any name is accepted and its value kept in the
     * active app-specific preferences with the type read from JSON. Its static storeFallbackValue
     * is also the catch-all used by each section loader except the no-op one.
     */
    public static class AppSpecificSettingsLoader {

        /**
         * Looked up once when the loader is built; parseModel builds one loader per AppSpecific
         * object, so the preferences are those active at that moment.
         */
        public AppSpecificPreferences appSpecificPreferences;

        public AppSpecificSettingsLoader(){
            appSpecificPreferences = PreferencesFactory.getActiveAppSpecificPreferences();
        }

        /**
         * Reads one name and its value from an object the caller has already opened, and returns
         * true only when a value was stored. The caller loops while hasNext, so the value has to
         * be consumed for the loop to advance; null, arrays and nested objects are consumed
         * without storing and return false.
         */
        public final boolean readValue (JsonReader reader) {
            try {
                // value holds the entry's name, which becomes the preference key unchanged.
                String value = reader.nextName();
                Log.d(TAG, "AppSpecific Value: " + value );
                // The token type picks the setter, so a JSON true becomes a boolean preference and
                // the string "true" a string one.
                JsonToken jsonType = reader.peek();
                // JSON null is consumed and nothing is stored, so an existing preference with this
                // name keeps its value.
                if (jsonType == JsonToken.NULL) {
                    reader.nextNull();
                } else if (jsonType == JsonToken.BOOLEAN) {
                    final Boolean b = reader.nextBoolean();
                    appSpecificPreferences.putBoolean(value, b);
                    return true;
                } else if (jsonType == JsonToken.STRING) {
                    final String s = reader.nextString();
                        appSpecificPreferences.putString(value, s);
                    return true;
                } else if (jsonType == JsonToken.NUMBER) {
                    // Gson's nextInt throws NumberFormatException when the number cannot be held
                    // exactly in an int, such as 2.5 or 3000000000, without consuming it; the
                    // catch below then reads the same token with nextDouble, so 7 is stored as an
                    // int and 2.5 as a double.
                    try {
                        //parse as integer
                        final Integer i = reader.nextInt();
                        appSpecificPreferences.putInt(value, i);
                        return true;
                    } catch (NumberFormatException e) {
                        //parse as floating point
                        try {
                            // The int attempt failed, so the value is stored as a double; a name
                            // sent as 3 in one dispatch and as 3.5 in the next is stored first
                            // with putInt and then with putDouble.
                            final Double d = reader.nextDouble();
                            appSpecificPreferences.putDouble(value, d);
                            return true;
                        } catch (Exception e2) {
                            // If even the double read fails, the failure is only logged and
                            // readValue returns false.
                            Log.d(TAG, "nextDouble:" + e2.getLocalizedMessage());
                        }
                    }
                } else {
                    // Arrays and nested objects are skipped whole; only flat name and value pairs
                    // are stored.
                    reader.skipValue();
                }
            } catch (IOException e) {
            // An IOException from the reader is logged and false is returned.
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
            }
            return false;
        }

        /**
         * Stores one value under the name passed as value, choosing the setter from the runtime
         * type of data: Boolean, String, Integer and Double map to their own setters. Any other
         * type, such as the Long values from long-parsed keys, matches no branch, so nothing is
         * written, yet true is returned.
         */
        public static boolean storeFallbackValue (String value, Object data) {
            // The preferences are looked up on every call, so values go to whichever app-specific
            // preferences are active when the section is persisted.
            final BaseProjectAccessiblePreferences prefs = PreferencesFactory.getActiveAppSpecificPreferences();

            if (data == null) {
                // Null data is rejected before any write, so a null value from a section leaves
                // the preference untouched and returns false.
                return false;
            }

            try {
                if (data instanceof Boolean) {
                    prefs.putBoolean(value, (Boolean) data);

                } else if (data instanceof String) {
                    prefs.putString(value, (String) data);

                } else if (data instanceof Integer) {
                    prefs.putInt(value, (Integer) data);

                } else if (data instanceof Double) {
                    prefs.putDouble(value, (Double) data);

                }
                return true;
            } catch (ClassCastException e) {
                return false;
            }
        }
    }

    /**
     * Section Loader for "Settings" in a Dispatch row
     */
    public static class SettingsLoader extends PreferenceModelLoader {

        /**
         * Section names as they appear inside the Settings object; getSettingsModelLoader compares
         * them ignoring case, but parseModel first requires an exact, case-sensitive match through
         * getSupportedSubpackages().contains.
         */
        public static final String KEY_SETTINGS_GENERAL = "General";
        public static final String KEY_SETTINGS_URLS = "URLs";
        public static final String KEY_SETTINGS_SOCIAL = "Social";
        public static final String KEY_SETTINGS_RADIO = "Radio";
        public static final String KEY_SETTINGS_KEYS = "Keys";
        public static final String KEY_SETTINGS_FEATURES = "Features";
        public static final String KEY_SETTINGS_TABS = "Tabs";
        public static final String KEY_SETTINGS_APP_SPECIFIC = "AppSpecific";

        /**
         * Maps a section name to a new loader, ignoring case: "general" and "General" both give a
         * GeneralSettingsLoader. Tabs returns null, which parseModel treats as a section to skip,
         * and any other name, such as "Settings", gets the no-op loader.
         */
        public BaseSettingsLoader getSettingsModelLoader(String settingsType) {
            if(KEY_SETTINGS_GENERAL.equalsIgnoreCase(settingsType)){
                return new GeneralSettingsLoader();
            } else if (KEY_SETTINGS_URLS.equalsIgnoreCase(settingsType)) {
                return new UrlsSettingsLoader();
            } else if(KEY_SETTINGS_SOCIAL.equalsIgnoreCase(settingsType)) {
                return new SocialSettingsLoader();
            } else if(KEY_SETTINGS_RADIO.equalsIgnoreCase(settingsType)) {
                return new RadioSettingsLoader();
            } else if(KEY_SETTINGS_KEYS.equalsIgnoreCase(settingsType)) {
                return new KeysSettingsLoader();
            } else if(KEY_SETTINGS_FEATURES.equalsIgnoreCase(settingsType)) {
                return new FeaturesSettingsLoader();
            } else if (KEY_SETTINGS_TABS.equalsIgnoreCase(settingsType)) {
                // null means skip: parseModel consumes the whole Tabs object with skipValue
                // instead of parsing it.
                return null;
            } else {
                return new NoOpSettingsLoader();
            }
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The names parseModel treats as sections; a field not listed here is looked up in the
            // parser map as a plain field instead.
            return Arrays.asList(KEY_SETTINGS, KEY_SETTINGS_GENERAL, KEY_SETTINGS_RADIO, KEY_SETTINGS_URLS, KEY_SETTINGS_SOCIAL, KEY_SETTINGS_KEYS, KEY_SETTINGS_FEATURES, KEY_SETTINGS_TABS, KEY_SETTINGS_APP_SPECIFIC);
        }

        /**
         * Reads the Settings object one field at a time. AppSpecific values and each section are
         * stored as they are read, so preferences change during the parse; only plain top-level
         * fields with a registered parser end up in the returned ContentValues. isMaster is passed
         * unchanged to every section's persistValues, and db is only handed on to the section
         * loaders' parseModel.
         */
        public ContentValues parseModel(JsonReader reader, Database db, boolean isMaster) throws IOException {
            // A set, so a field name that repeats is logged once.
            final Set<String> unknownFields = new HashSet<>();
            final ContentValues modelFields = new ContentValues();

            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = "";
                    try {
                        // If the next token is not a name, nextName throws; the following value is
                        // then skipped and the loop moves on.
                        name = reader.nextName();
                        Log.d(TAG, "Dispatch - Field name: " + name);
                    } catch (Exception e) {
                        Log.d(TAG, "Dispatch - Field name : name is null");
                        reader.skipValue();
                        continue;
                    }

                    // AppSpecific is checked first and by exact name; the contains check reads the
                    // list from getSupportedSubpackages, so a subclass that drops AppSpecific from
                    // that list turns this branch off.
                    if (name.equals(KEY_SETTINGS_APP_SPECIFIC) && getSupportedSubpackages().contains(KEY_SETTINGS_APP_SPECIFIC)) {
                        // A new loader, and so a fresh lookup of the active app-specific
                        // preferences, for each AppSpecific object met.
                        AppSpecificSettingsLoader loader = new AppSpecificSettingsLoader();
                        try {
                            final JsonToken jsonType = reader.peek();
                            // Matches JsonToken.NULL by its enum name; a null AppSpecific value is
                            // consumed and nothing is stored.
                            if (jsonType == null || "null".equalsIgnoreCase(jsonType.name())) {
                                reader.skipValue();
                            } else if (jsonType == JsonToken.BEGIN_OBJECT) {
                                reader.beginObject();
                                // Each readValue call consumes one name and its value; the boolean
                                // result is not used, so an entry that stores nothing is passed
                                // over silently.
                                while (reader.hasNext()) {
                                    loader.readValue(reader);
                                }
                                reader.endObject();
                            }

                        } catch (Exception e) {
                            // Any exception while reading AppSpecific entries ends this branch
                            // with a debug log; entries already read stay stored.
                            Log.d(TAG, "Model Val: Failed to set field, null or bad format");
                        }
                    } else if (getSupportedSubpackages().contains(name)) {
                        final JsonToken jsonType = reader.peek();
                        if(jsonType == null || "null".equalsIgnoreCase(jsonType.name())) {
                            reader.skipValue();
                        } else if(jsonType == JsonToken.BEGIN_OBJECT) {
                            // A new loader per section, so the parsers registered in its
                            // constructor apply only to that section's keys.
                            BaseSettingsLoader settingsLoader = getSettingsModelLoader(name);
                            if(settingsLoader != null) {
                                // The section loader parses its own object with its own parsers,
                                // then persists the resulting ContentValues at once, before the
                                // next Settings field is read.
                                ContentValues settings = settingsLoader.parseModel(reader, settingsLoader, db);
                                settingsLoader.persistValues(settings, isMaster);
                            } else {
                                // skip, this is fine!
                                reader.skipValue();
                            }
                        }
                    } else {
                        // A plain top-level field: its value is parsed into modelFields when a
                        // parser is registered for its name, otherwise the name is noted and the
                        // value skipped.
                        final JsonParser parser = mParserMap.get(name);
                        if (parser == null) {
                            unknownFields.add(name);
                            reader.skipValue();
                        } else {
                            try {
                                // A parse failure of one field is logged and the loop continues
                                // with the next field.
                                parser.parse(reader, modelFields);
                            } catch (Exception e) {
                                Log.e(TAG, "Model " + name);
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Unknown names are logged together once after the loop rather than per field.
                if (!unknownFields.isEmpty()) {
                    StringBuilder unknownFieldsLog = new StringBuilder();
                    unknownFieldsLog.append("Unknown field names: ");
                    for (String unknown : unknownFields) {
                        unknownFieldsLog.append(unknown).append(" ");
                    }
                    Log.w(TAG, unknownFieldsLog.toString());
                }

                // Closes the Settings object; reached only when the loop ended without an
                // exception.
                reader.endObject();
            } catch (Exception e) {
                // Any exception ends the parse: the closing brace is not consumed, and the fields
                // gathered so far are returned.
                Log.d(TAG, "Dispatch - Error parsing model.");
            }
            // Holds only the plain top-level fields; section and AppSpecific values were already
            // written to preferences and are not in it.
            return modelFields;
        }

    }
}
