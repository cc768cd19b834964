/*
 * Gson maps the access and refresh tokens from the JSON reply of the code swap. A field missing
 * from the reply stays null, and so does the value its getter returns.
 */
package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the Spotify code swap (FestApiClientService.swapSpotifyCode).
 */
public class SwapResponse {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
