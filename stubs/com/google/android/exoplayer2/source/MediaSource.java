/*
 * Stand-in for the old ExoPlayer API's MediaSource (com.google.android.exoplayer2.source), which
 * is not served in the version the code is written for. Something a player can be prepared with.
 */
package com.google.android.exoplayer2.source;

/**
 * Declares none of ExoPlayer's MediaSource methods.
 */
public interface MediaSource {
}
