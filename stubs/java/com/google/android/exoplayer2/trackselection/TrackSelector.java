// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): chooses the tracks a player renders.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
