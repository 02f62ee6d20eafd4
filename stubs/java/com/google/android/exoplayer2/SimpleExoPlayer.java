// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): a player that renders nothing.
// It keeps its state (play-when-ready, repeat mode, volume, playback state) and tells its listeners,
// on the thread that made it, when that state changes: prepare() goes to buffering, then ready.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            for (EventListener listener : listeners) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The volume is only stored here; ExoPlayer also applies it to its audio renderers.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * No media is read: unlike ExoPlayer, which loads the source, reports onTimelineChanged and
     * can fail with onPlayerError, this always reaches STATE_READY after two posted steps.
     */
    public void prepare(MediaSource mediaSource) {
        handler.post(() -> {
            setLoading(true);
            setPlaybackState(STATE_BUFFERING);
            handler.post(() -> {
                setLoading(false);
                setPlaybackState(STATE_READY);
            });
        });
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setLoading(boolean isLoading) {
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
