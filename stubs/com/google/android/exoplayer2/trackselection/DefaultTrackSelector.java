/*
 * Stand-in for the old ExoPlayer API's DefaultTrackSelector
 * (com.google.android.exoplayer2.trackselection), which is not served in the version the code is
 * written for. Holds its track selection factory; the stand-in player leaves track choice to
 * MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    /**
     * The factory is only stored, and no tracks are selected here.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
