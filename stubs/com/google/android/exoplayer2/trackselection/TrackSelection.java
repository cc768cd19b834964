/*
 * Stand-in for the old ExoPlayer API's TrackSelection (com.google.android.exoplayer2.trackselection),
 * which is not served in the version the code is written for. Only its Factory type, which
 * DefaultTrackSelector takes; the stand-in player plays the one stream MediaPlayer picks.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /**
     * Declares no createTrackSelection, unlike ExoPlayer's Factory.
     */
    interface Factory {
    }
}
