// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): the bandwidth meter that feeds adaptive
// track selection; the player stand-in loads nothing, so it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
