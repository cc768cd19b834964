/*
 * Stand-in for the Spotify player SDK's Config (com.spotify.sdk.android.player), which is not
 * served. The context, access token and client id a player is made with.
 */
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {

    final Context context;
    final String oauthToken;
    final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.context = context;
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
