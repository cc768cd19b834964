/*
 * Login opens the Spotify auth screen and asks for a code. The caller passes the activity result
 * to setSpotifyToken, which swaps that code for tokens at the backend on an IO thread, saves them,
 * fetches the user with the new access token, and saves the user's id and premium flag before
 * telling the listener on the main thread. saveRefreshResponse updates only the access token and
 * leaves the refresh token in place.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.FestUserPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import app.radio.spotify.SpotifyUserInfoErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * Spotify sign-in: the login screen of the Spotify auth library, the code swap at the music
 * backend (GlobalPreferences.getMusicBackendUrl()) and the user's tokens, id and premium flag in
 * FestUserPreferences.
 */
public class SpotifyUtils {

    /** The request code under which the login answers in onActivityResult. */
    public static final int LOGIN_REQUEST_CODE = 1138;

    /**
     * Opens the Spotify login for the app's client id and redirect URI; it answers with a code.
     */
    public static void loginToSpotify(Activity activity) {
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        // user-read-private lets the me endpoint report the subscription level, and streaming
        // allows full-track playback.
        AuthenticationRequest request = new AuthenticationRequest.Builder(appPrefs.getSpotifyClientId(),
                AuthenticationResponse.Type.CODE, appPrefs.getSpotifyRedirectUri())
                .setScopes(new String[]{"user-read-private", "streaming"})
                .build();
        // The login screen answers the given activity's onActivityResult under this request code.
        AuthenticationClient.openLoginActivity(activity, LOGIN_REQUEST_CODE, request);
    }

    /**
     * Swaps the code of a login result for tokens, then reads the user. The listener hears
     * onFinished once both are saved, onError(403) when either fails, and onError(401) when the
     * login gave no code (cancelled or refused).
     */
    public static void setSpotifyToken(int requestCode, int resultCode, Intent intent,
                                       final SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
        // A foreign request code, or any response type other than CODE such as an error, is
        // reported as 401 without contacting the backend.
        if (requestCode != LOGIN_REQUEST_CODE || response.getType() != AuthenticationResponse.Type.CODE) {
            listener.onError(401);
            return;
        }

        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        // App id 42 yields the base URL followed by 42/swap, so the base must end with a slash.
        String swapUrl = PreferencesFactory.getGlobalPreferences().getMusicBackendUrl() + appId + "/swap";
        FestApiClient.getInstance().getService()
                .swapSpotifyCode(swapUrl, response.getCode())
                .subscribeOn(Schedulers.io())
                .flatMap(swapResponse -> {
                    if (!swapResponse.isSuccessful()) {
                        // A failed swap skips the user request and goes to
                        // SpotifyUserInfoErrorConsumer.
                        return Single.<Response<SpotifyUser>>error(new Throwable());
                    }
                    SwapResponse tokens = swapResponse.body();
                    FestUserPreferences userPrefs = PreferencesFactory.getFestUserPreferences();
                    // The tokens are saved as soon as the swap succeeds, even if the user request
                    // fails later.
                    userPrefs.setSpotifyToken(tokens.getAccessToken());
                    userPrefs.setSpotifyRefreshToken(tokens.getRefreshToken());
                    // Uses the fresh access token directly instead of reading it back from
                    // preferences.
                    return FestApiClient.getInstance().getService()
                            .getSpotifyUser(PreferencesFactory.getGlobalPreferences().getSpotifyApiUrl() + "me/",
                                    "Bearer " + tokens.getAccessToken());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userResponse -> {
                    if (userResponse.isSuccessful()) {
                        // Saved before onFinished, so the listener can already read the premium
                        // flag.
                        saveSpotifyUser(userResponse.body());
                        listener.onFinished();
                    } else {
                        // A user request answered with an error status gives 403; thrown errors go
                        // to SpotifyUserInfoErrorConsumer instead.
                        listener.onError(403);
                    }
                }, new SpotifyUserInfoErrorConsumer(listener));
    }

    public static void saveRefreshResponse(RefreshResponse refreshResponse) {
        // Only the access token is replaced; the stored refresh token is kept.
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(refreshResponse.getAccessToken());
    }

    /** Premium users play full tracks; everyone else hears 30-second previews. */
    public static void saveSpotifyUser(SpotifyUser spotifyUser) {
        PreferencesFactory.getFestUserPreferences().setSpotifyId(spotifyUser.getId());
        PreferencesFactory.getFestUserPreferences().setSpotifyPremium(spotifyUser.isPremium());
    }
}
