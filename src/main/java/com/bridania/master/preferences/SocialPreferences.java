/*
 * Typed getters and setters over one app's key-value store, with one key constant per social
 * field. Each setter passes its value to the inherited put under a fixed key, and each getter
 * reads it back with "" as the default, so an unset field reads as "". Writers and readers meet
 * only through these key strings. Some keys have only a setter or only a getter in this class.
 * isFacebookLoggedIn consults the live session rather than the store.
 */
package com.bridania.master.preferences;

import com.bridania.master.facebook.FacebookUtil;

/**
 * The app's social accounts and links, written from the feed's Social, URLs and Keys sections.
 * Strings default to "", as the screens compare them with "".
 */
public class SocialPreferences extends BaseProjectAccessiblePreferences {

    /**
     * The key strings are what gets stored; renaming one leaves values saved under the old name
     * unreadable through these getters.
     */
    private static final String KEY_FACEBOOK_SHARE_APP_NAMESPACE = "facebook_share_app_namespace";
    private static final String KEY_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL = "facebook_share_schedule_image_url";
    private static final String KEY_FACEBOOK_SHARE_LOCATION_IMAGE_URL = "facebook_share_location_image_url";
    private static final String KEY_FACEBOOK_SHARE_TITLE_LOCATION = "facebook_share_title_location";
    private static final String KEY_FACEBOOK_SHARE_TITLE_SCHEDULE = "facebook_share_title_schedule";
    private static final String KEY_FACEBOOK_USER_NAME = "facebook_user_name";
    private static final String KEY_FACEBOOK_PAGE_ID = "facebook_page_id";
    /**
     * Written by putFacebookApiSecret; no getter in this class reads it.
     */
    private static final String KEY_FACEBOOK_API_SECRET = "facebook_api_secret";
    private static final String KEY_TWITTER_HASH_NAME = "twitter_hash_name";
    private static final String KEY_TWITTER_AT_NAME = "twitter_at_name";
    /**
     * The three widget id keys have setters only in this class.
     */
    private static final String KEY_TWITTER_USER_WIDGET_ID = "twitter_user_widget_id";
    private static final String KEY_TWITTER_MENTIONS_WIDGET_ID = "twitter_mentions_widget_id";
    private static final String KEY_TWITTER_HASHTAG_WIDGET_ID = "twitter_hashtag_widget_id";
    private static final String KEY_TWITTER_NEWS_URL = "twitter_news_url";
    private static final String KEY_TWITTER_SOCIAL_URL = "twitter_social_url";
    private static final String KEY_INSTAGRAM_ACCOUNT_ID = "instagram_account_id";
    private static final String KEY_INSTAGRAM_HASH_TAG = "instagram_hash_tag";
    private static final String KEY_INSTAGRAM_USERNAME = "instagram_username";
    private static final String KEY_INSTAGRAM_NEWS_URL = "instagram_news_url";
    private static final String KEY_INSTAGRAM_SOCIAL_URL = "instagram_social_url";
    private static final String KEY_SNAPCHAT_USERNAME = "snapchat_username";
    private static final String KEY_YOUTUBE_USERNAME = "youtube_username";
    private static final String KEY_YOUTUBE_CHANNEL_URL = "youtube_channel_url";
    private static final String KEY_SPOTIFY_DISPLAY_NAME = "spotify_display_name";
    private static final String KEY_SPOTIFY_DEEP_LINK_URL = "spotify_deep_link_url";
    private static final String KEY_SPOTIFY_SOCIAL_URL = "spotify_social_url";
    // Not written by a feed section; the AppSpecific block sets them under these names.
    private static final String KEY_FACEBOOK_APP_ID = "FacebookAppId";
    /**
     * KEY_PHOTO_URL, like KEY_FACEBOOK_APP_ID, is only read here, so both return "" until
     * something else writes them.
     */
    private static final String KEY_PHOTO_URL = "PhotoUrl";

    SocialPreferences(int appId) {
        // Uses the same store name as PoiExplorePreferences for this app id, so key strings across
        // these classes must stay distinct.
        super(APP_FILE_PREFIX + appId);
    }

    public boolean isFacebookLoggedIn() {
        // Decided by whether a current access token exists, not by any stored value, so the answer
        // can change without any put in this class.
        return FacebookUtil.getAccessToken() != null;
    }

    public String getFacebookAppId() {
        // Returns an empty string, not null, when nothing has been written under "FacebookAppId".
        return prefs().getString(KEY_FACEBOOK_APP_ID, "");
    }

    public String getFacebookShareAppNamespace() {
        return prefs().getString(KEY_FACEBOOK_SHARE_APP_NAMESPACE, "");
    }

    public void putFacebookShareAppNamespace(String namespace) {
        put(KEY_FACEBOOK_SHARE_APP_NAMESPACE, namespace);
    }

    /**
     * The schedule share's image. The feed's Social section hands its "FacebookScheduleIcon" to
     * putFacebookShareLocationImageUrl, so that setter fills this one.
     */
    public String getFacebookShareScheduleImageUrl() {
        return prefs().getString(KEY_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL, "");
    }

    public void putFacebookShareLocationImageUrl(String url) {
        // For example, putFacebookShareLocationImageUrl("a") followed by
        // getFacebookShareScheduleImageUrl() returns "a", and getFacebookShareLocationImageUrl()
        // is left unchanged.
        put(KEY_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL, url);
    }

    /**
     * The location share's image. The feed's Social section hands its "FacebookLocationIcon" to
     * putFacebookShareScheduleImageUrl, so that setter fills this one.
     */
    public String getFacebookShareLocationImageUrl() {
        return prefs().getString(KEY_FACEBOOK_SHARE_LOCATION_IMAGE_URL, "");
    }

    public void putFacebookShareScheduleImageUrl(String url) {
        // The value given here is what getFacebookShareLocationImageUrl returns afterwards.
        put(KEY_FACEBOOK_SHARE_LOCATION_IMAGE_URL, url);
    }

    public void putFacebookShareTitleLocation(String title) {
        // Only a setter exists for the location title here; the schedule title has both a getter
        // and a setter.
        put(KEY_FACEBOOK_SHARE_TITLE_LOCATION, title);
    }

    public String getFacebookShareTitleSchedule() {
        return prefs().getString(KEY_FACEBOOK_SHARE_TITLE_SCHEDULE, "");
    }

    public void putFacebookShareTitleSchedule(String title) {
        put(KEY_FACEBOOK_SHARE_TITLE_SCHEDULE, title);
    }

    public String getFacebookUserName() {
        return prefs().getString(KEY_FACEBOOK_USER_NAME, "");
    }

    public void putFacebookUserName(String userName) {
        put(KEY_FACEBOOK_USER_NAME, userName);
    }

    public String getFacebookPageID() {
        return prefs().getString(KEY_FACEBOOK_PAGE_ID, "");
    }

    public void putFacebookPageID(String pageId) {
        put(KEY_FACEBOOK_PAGE_ID, pageId);
    }

    public void putFacebookApiSecret(String secret) {
        put(KEY_FACEBOOK_API_SECRET, secret);
    }

    public String getTwitterHashName() {
        // Returned exactly as stored; no '#' is added or stripped here.
        return prefs().getString(KEY_TWITTER_HASH_NAME, "");
    }

    public void putTwitterHashName(String hashName) {
        put(KEY_TWITTER_HASH_NAME, hashName);
    }

    public String getTwitterAtName() {
        // Returned exactly as stored; no '@' is added or stripped here.
        return prefs().getString(KEY_TWITTER_AT_NAME, "");
    }

    public void putTwitterAtName(String atName) {
        put(KEY_TWITTER_AT_NAME, atName);
    }

    public void putTwitterUserWidgetId(String widgetId) {
        put(KEY_TWITTER_USER_WIDGET_ID, widgetId);
    }

    public void putTwitterMentionsWidgetId(String widgetId) {
        put(KEY_TWITTER_MENTIONS_WIDGET_ID, widgetId);
    }

    public void putTwitterHashtagWidgetId(String widgetId) {
        put(KEY_TWITTER_HASHTAG_WIDGET_ID, widgetId);
    }

    public String getTwitterNewsUrl() {
        return prefs().getString(KEY_TWITTER_NEWS_URL, "");
    }

    public void putTwitterNewsUrl(String url) {
        put(KEY_TWITTER_NEWS_URL, url);
    }

    public String getTwitterSocialUrl() {
        return prefs().getString(KEY_TWITTER_SOCIAL_URL, "");
    }

    public void putTwitterSocialUrl(String url) {
        put(KEY_TWITTER_SOCIAL_URL, url);
    }

    public void putInstragramAccountId(String accountId) {
        // The account id has a setter only in this class.
        put(KEY_INSTAGRAM_ACCOUNT_ID, accountId);
    }

    public String getInstagramHashTag() {
        return prefs().getString(KEY_INSTAGRAM_HASH_TAG, "");
    }

    public void putInstagramHashTag(String hashTag) {
        put(KEY_INSTAGRAM_HASH_TAG, hashTag);
    }

    public String getInstagramUsername() {
        return prefs().getString(KEY_INSTAGRAM_USERNAME, "");
    }

    public void putInstagramUsername(String username) {
        put(KEY_INSTAGRAM_USERNAME, username);
    }

    /**
     * Written by the feed as putgetInstagramNewsUrl.
     */
    public String getInstagramNewsUrl() {
        return prefs().getString(KEY_INSTAGRAM_NEWS_URL, "");
    }

    public void putgetInstagramNewsUrl(String url) {
        // Writes the same key that getInstagramNewsUrl reads.
        put(KEY_INSTAGRAM_NEWS_URL, url);
    }

    public String getInstagramSocialUrl() {
        return prefs().getString(KEY_INSTAGRAM_SOCIAL_URL, "");
    }

    public void putInstagramSocialUrl(String url) {
        put(KEY_INSTAGRAM_SOCIAL_URL, url);
    }

    public String getSnapchatUsername() {
        return prefs().getString(KEY_SNAPCHAT_USERNAME, "");
    }

    public void putSnapchatUsername(String username) {
        put(KEY_SNAPCHAT_USERNAME, username);
    }

    public String getYoutubeUsername() {
        return prefs().getString(KEY_YOUTUBE_USERNAME, "");
    }

    public void putYoutubeUsername(String username) {
        put(KEY_YOUTUBE_USERNAME, username);
    }

    public String getYoutubeChannelUrl() {
        return prefs().getString(KEY_YOUTUBE_CHANNEL_URL, "");
    }

    public void putYoutubeChannelUrl(String url) {
        put(KEY_YOUTUBE_CHANNEL_URL, url);
    }

    public String getSpotifyDisplayName() {
        return prefs().getString(KEY_SPOTIFY_DISPLAY_NAME, "");
    }

    public void putSpotifyDisplayName(String displayName) {
        put(KEY_SPOTIFY_DISPLAY_NAME, displayName);
    }

    public String getSpotifyDeepLinkUrl() {
        // The deep link and the social URL use separate keys, so either can be set or left empty
        // on its own.
        return prefs().getString(KEY_SPOTIFY_DEEP_LINK_URL, "");
    }

    public void putSpotifyDeepLinkUrl(String url) {
        put(KEY_SPOTIFY_DEEP_LINK_URL, url);
    }

    public String getSpotifySocialUrl() {
        return prefs().getString(KEY_SPOTIFY_SOCIAL_URL, "");
    }

    public void putSpotifySocialUrl(String url) {
        put(KEY_SPOTIFY_SOCIAL_URL, url);
    }

    public String getPhotoUrl() {
        // Reads the "PhotoUrl" key and gives "" when it was never set.
        return prefs().getString(KEY_PHOTO_URL, "");
    }
}
