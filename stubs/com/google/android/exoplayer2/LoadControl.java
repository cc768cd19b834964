/*
 * Stand-in for the old ExoPlayer API's LoadControl (com.google.android.exoplayer2), which is not
 * served in the version the code is written for. Decides buffering; the stand-in player leaves
 * that to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/**
 * No methods, unlike ExoPlayer's interface.
 */
public interface LoadControl {
}
