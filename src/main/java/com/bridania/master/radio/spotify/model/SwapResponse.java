package com.bridania.master.radio.spotify.model;

/**
 * Gson body of the Spotify code swap (FestApiClientService.swapSpotifyCode).
 */
public class SwapResponse {
}
