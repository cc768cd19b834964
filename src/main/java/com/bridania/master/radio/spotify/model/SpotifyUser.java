/*
 * Gson maps the user reply's id and product fields here. isPremium tests for the exact string
 * "premium", so a missing or differently cased product gives false.
 */
package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the Spotify user request.
 */
public class SpotifyUser {

    @SerializedName("id")
    public String id;

    /** "premium" for users who may play full tracks. */
    @SerializedName("product")
    public String product;

    public String getId() {
        return id;
    }

    public boolean isPremium() {
        return "premium".equals(product);
    }
}
