/*
 * Stand-in for the old ExoPlayer API's DefaultExtractorsFactory
 * (com.google.android.exoplayer2.extractor), which is not served in the version the code is written
 * for. Picks container formats; the stand-in player leaves that to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.extractor;

/**
 * Offers no createExtractors, unlike ExoPlayer's factory.
 */
public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
