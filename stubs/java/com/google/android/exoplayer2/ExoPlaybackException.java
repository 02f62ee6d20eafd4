// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): a playback failure, as handed to Player.EventListener.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException() {
    }
}
