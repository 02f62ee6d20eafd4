// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): a selection of tracks, made by a factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
