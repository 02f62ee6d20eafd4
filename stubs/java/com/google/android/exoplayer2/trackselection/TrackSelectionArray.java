// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): the selected tracks, as handed to Player.EventListener.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
