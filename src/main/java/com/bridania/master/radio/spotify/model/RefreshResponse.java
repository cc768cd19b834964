/*
 * Gson fills accessToken from the access_token field of the refresh reply; it stays null when the
 * reply has no such field.
 */
package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the Spotify token refresh.
 */
public class RefreshResponse {

    @SerializedName("access_token")
    public String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
