// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): media the player can prepare.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
