/*
 * Stand-in for the old ExoPlayer API's AdaptiveVideoTrackSelection
 * (com.google.android.exoplayer2.trackselection), which is not served in the version the code is
 * written for. Only its Factory, made with a bandwidth meter; nothing here adapts tracks.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveVideoTrackSelection implements TrackSelection {

    private AdaptiveVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        /**
         * The meter is only stored, and this Factory has no createTrackSelection.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
