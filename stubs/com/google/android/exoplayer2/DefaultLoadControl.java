/*
 * Stand-in for the old ExoPlayer API's DefaultLoadControl (com.google.android.exoplayer2), which
 * is not served in the version the code is written for. The default buffering; the stand-in player
 * leaves buffering to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {

    /**
     * Holds no buffering policy, unlike ExoPlayer's.
     */
    public DefaultLoadControl() {
    }
}
