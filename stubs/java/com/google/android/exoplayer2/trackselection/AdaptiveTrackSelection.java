// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): adaptive track selection; the player
// stand-in decodes nothing, so there are no tracks to choose from.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
