/*
 * Stand-in for the Spotify player SDK's ConnectionStateCallback (com.spotify.sdk.android.player),
 * which is not served. Told how the player's sign-in went.
 */
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {

    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Error error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
