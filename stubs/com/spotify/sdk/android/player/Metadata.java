/*
 * Stand-in for the Spotify player SDK's Metadata (com.spotify.sdk.android.player), which is not
 * served. The track being played, with its length.
 */
package com.spotify.sdk.android.player;

public class Metadata {

    public final Track currentTrack;

    public Metadata(Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public static class Track {
        public final long durationMs;

        public Track(long durationMs) {
            this.durationMs = durationMs;
        }
    }
}
