/*
 * Keeps Spotify sign-in data and the live story cache address in the install-wide fest_user_prefs
 * file, which is not tied to any app id. Every getter reads its key fresh with a null or false
 * default. Every setter goes through put, so storing null removes a key and the getter's default
 * comes back.
 */
package com.bridania.master.preferences;

/**
 * The user's own accounts and caches, shared by all apps of the install.
 */
public class FestUserPreferences extends BaseProjectAccessiblePreferences {

    private static final String KEY_SPOTIFY_ID = "spotify_id";
    private static final String KEY_SPOTIFY_TOKEN = "spotify_token";
    private static final String KEY_SPOTIFY_REFRESH_TOKEN = "spotify_refresh_token";
    private static final String KEY_SPOTIFY_PREMIUM = "spotify_premium";
    private static final String KEY_LIVE_STORY_CACHE_URL = "live_story_cache_url";

    FestUserPreferences() {
        super("fest_user_prefs");
    }

    /**
     * null while no Spotify user is signed in.
     */
    public String getSpotifyId() {
        return prefs().getString(KEY_SPOTIFY_ID, null);
    }

    public void setSpotifyId(String spotifyId) {
        // Signing out by passing null here and to the token setters removes those keys, so the
        // getters return null again.
        put(KEY_SPOTIFY_ID, spotifyId);
    }

    /**
     * null while no Spotify user is signed in.
     */
    public String getSpotifyToken() {
        return prefs().getString(KEY_SPOTIFY_TOKEN, null);
    }

    public void setSpotifyToken(String token) {
        put(KEY_SPOTIFY_TOKEN, token);
    }

    public String getSpotifyRefreshToken() {
        // null when no refresh token has been stored, like the id and access token.
        return prefs().getString(KEY_SPOTIFY_REFRESH_TOKEN, null);
    }

    public void setSpotifyRefreshToken(String refreshToken) {
        put(KEY_SPOTIFY_REFRESH_TOKEN, refreshToken);
    }

    public boolean isSpotifyPremium() {
        // false until setSpotifyPremium stores a value, so an unknown account type counts as not
        // premium.
        return prefs().getBoolean(KEY_SPOTIFY_PREMIUM, false);
    }

    public void setSpotifyPremium(boolean premium) {
        put(KEY_SPOTIFY_PREMIUM, premium);
    }

    /**
     * Written as setLiveStoryCacheUrl and read as getLivestoryCacheUrl: one setting.
     */
    public String getLivestoryCacheUrl() {
        return prefs().getString(KEY_LIVE_STORY_CACHE_URL, null);
    }

    public void setLiveStoryCacheUrl(String url) {
        put(KEY_LIVE_STORY_CACHE_URL, url);
    }
}
