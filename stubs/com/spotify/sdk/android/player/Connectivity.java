/*
 * Stand-in for the Spotify player SDK's Connectivity (com.spotify.sdk.android.player), which is
 * not served. The kind of network the player is told it has.
 */
package com.spotify.sdk.android.player;

import android.net.ConnectivityManager;

public enum Connectivity {
    OFFLINE,
    MOBILE,
    WIRELESS,
    WIRED;

    /** Maps a ConnectivityManager network type. */
    public static Connectivity fromNetworkType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return WIRELESS;
            case ConnectivityManager.TYPE_ETHERNET:
                return WIRED;
            default:
                return MOBILE;
        }
    }
}
