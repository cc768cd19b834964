package com.bridania.master.radio.spotify.model;

/**
 * Gson body of the Spotify user request.
 */
public class SpotifyUser {
}
