/*
 * Stand-in for the old ExoPlayer API's ExoPlayerFactory (com.google.android.exoplayer2), which is
 * not served in the version the code is written for. Makes the stand-in SimpleExoPlayer, which
 * plays through android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        // Ignores trackSelector and loadControl, which ExoPlayer's factory builds the player with.
        return new SimpleExoPlayer(context);
    }
}
