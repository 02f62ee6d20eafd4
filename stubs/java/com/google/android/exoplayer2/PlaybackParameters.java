// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): playback speed and pitch, as handed to Player.EventListener.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
