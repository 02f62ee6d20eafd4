// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): the media's timeline, as handed to Player.EventListener.
package com.google.android.exoplayer2;

public final class Timeline {

    private Timeline() {
    }
}
