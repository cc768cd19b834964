/*
 * Stand-in for the Spotify player SDK's PlaybackState (com.spotify.sdk.android.player), which is
 * not served. Whether the player is playing and where it is in the track.
 */
package com.spotify.sdk.android.player;

public class PlaybackState {

    public final boolean isPlaying;
    public final long positionMs;

    public PlaybackState(boolean isPlaying, long positionMs) {
        this.isPlaying = isPlaying;
        this.positionMs = positionMs;
    }
}
