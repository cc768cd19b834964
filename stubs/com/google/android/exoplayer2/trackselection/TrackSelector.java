/*
 * Stand-in for the old ExoPlayer API's TrackSelector
 * (com.google.android.exoplayer2.trackselection), which is not served in the version the code is
 * written for. Chooses tracks for a player; the stand-in player leaves that to MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * Has no selectTracks, unlike ExoPlayer's.
 */
public abstract class TrackSelector {
}
