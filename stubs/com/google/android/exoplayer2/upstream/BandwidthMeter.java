/*
 * Stand-in for the old ExoPlayer API's BandwidthMeter (com.google.android.exoplayer2.upstream),
 * which is not served in the version the code is written for. Measures bandwidth for adaptive track
 * selection; nothing here measures.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Lacks ExoPlayer's getBitrateEstimate.
 */
public interface BandwidthMeter {
}
