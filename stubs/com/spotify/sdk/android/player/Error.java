/*
 * Stand-in for the Spotify player SDK's Error (com.spotify.sdk.android.player), which is not
 * served. The failures the stand-in player reports.
 */
package com.spotify.sdk.android.player;

public enum Error {
    /** The player is not signed in. */
    kSpErrorNotLoggedIn,
    /** Sign-in was refused: there is no access token. */
    kSpErrorLoginBadCredentials,
    /** The URI can't be played here (Spotify's streaming service can't be had). */
    kSpErrorUnsupported,
    /** Playback failed. */
    kSpErrorFailed
}
