/*
 * Plays one track's preview audio at a time through a single MediaPlayer and reports its status
 * and progress to the notification manager, keyed by track id. doPlayOrPause either toggles the
 * current track or posts startPlayer, which resets the player, marks the new track READY and
 * prepares it asynchronously; onPrepared then starts playback and the progress loop. The loop
 * reruns on the handler every INTERVAL_UPDATE ms while isRunningProgressHandler is set, turning
 * READY into PLAYING and sending per-mille progress. bmTrack, playingStatus, duration and that
 * flag are shared between the public methods, the handler runnables and the player callbacks.
 */
package com.dradeno.groovo.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedMetaDataAvailableListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.TimedMetaData;
import android.media.TimedText;
import android.os.Handler;

import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class BMMusicPlayManager implements OnCompletionListener, OnPreparedListener, OnBufferingUpdateListener, OnTimedTextListener, OnErrorListener, OnInfoListener, OnTimedMetaDataAvailableListener {

    private static final String TAG = BMMusicPlayManager.class.getSimpleName();

    public BMTrack bmTrack;
    private MediaPlayer mediaPlayer;
    /**
     * Delay in milliseconds between progress ticks, passed to postDelayed.
     */
    private final int INTERVAL_UPDATE = 30;
    private boolean playPause = false;
    private boolean intialStage = true;
    Runnable mProgressHandler;
    private Handler mHandler;
    /**
     * Length of the prepared media in milliseconds, set in onPrepared; getProgress returns 0 while
     * it is not positive.
     */
    public int duration;

    public enum PLAY_STATUS {
        NONE(0),
        READY(1),
        PLAYING(2),
        PAUSE(3),
        STOP(4);
        private int value;
        private PLAY_STATUS(int value){
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Maps each numeric value to its constant, built once when the enum loads.
         */
        private static Map map = new HashMap<>();
        static {
            for (PLAY_STATUS ps : PLAY_STATUS.values()) {
                map.put(ps.value, ps);
            }
        }

        /**
         * Returns null for a number that has no constant, e.g. 5.
         */
        public static PLAY_STATUS valueOf(int ps) {
            return (PLAY_STATUS) map.get(ps);
        }
    }

    BMNotificationManager nm;

    /**
     * NONE until a track starts; changed through setPlayingMode except for the READY-to-PLAYING
     * step in notifyProgress.
     */
    public PLAY_STATUS playingStatus;

    public BMMusicPlayManager() {
        Log.d(TAG, "");
        playingStatus = PLAY_STATUS.NONE;
        init();
    }

    private void init() {
        Log.d(TAG, "initializer");
        // initialize mediaplayer
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);

        nm = BMNotificationManager.getInstance();
        // new Handler() binds to the looper of the thread that constructs this manager, so
        // startPlayer's work and every progress tick run there.
        mHandler = new Handler();
        mProgressHandler = new Runnable() {

            @Override
            public void run() {

                // The flag is read on every tick because removing callbacks only cancels a queued
                // post; a tick already running would otherwise repost itself.
                if(isRunningProgressHandler) {
                    notifyProgress();
                    mHandler.postDelayed(mProgressHandler, INTERVAL_UPDATE);
                }
            }
        };
    }

    private void sendNotify(BMTrack track, PLAY_STATUS status) {
        if(track != null) {
            // Always sends progress 0 with the given status.
            nm.notify(track.getTrack_id(), new BMNotiMessage(track.getTrack_id(), status, 0));
        }
    }

    private void notifyProgress() {
        // The first tick after start or resume turns READY into PLAYING directly, without the
        // status-change message that setPlayingMode would send.
        if(playingStatus == PLAY_STATUS.READY) {
            playingStatus = PLAY_STATUS.PLAYING;
            Log.d(TAG, "played track." );
        }
        // For PAUSE, STOP or NONE no message goes out, but the runnable still reposts while the
        // flag is set.
        if(playingStatus != PLAY_STATUS.PLAYING) {
            Log.w(TAG, "wrong status.");
            return;
        }
        BMTrack track = bmTrack;
        if (track != null) {
            int progress = getProgress();
            nm.notify(track.getTrack_id(), new BMNotiMessage(track.getTrack_id(), PLAY_STATUS.PLAYING, progress));
        }
    }

    public int getProgress() {
        if (duration > 0 && mediaPlayer != null) {
            // Scales the position to per mille of the duration, e.g. 15000 ms into a 30000 ms
            // track gives 15000*1000/30000 = 500; results outside 0..1000 are clamped.
            int progress =( (mediaPlayer.getCurrentPosition() * 1000) / duration);
            if(progress <= 0) {
                progress = 0;
            } else if(progress >= 1000) {
                progress = 1000;
            }
            return progress;
        }
        return 0;
    }

    public void doPlayOrPause(final BMTrack track) {
        if(bmTrack != null) {
            Log.d(TAG, "track: " + track.toString());
            // The same track is toggled in place instead of being restarted from the beginning.
            if (bmTrack.getTrack_id().equals(track.getTrack_id())) {
                // Still preparing: onPrepared will start playback.
                if (playingStatus == PLAY_STATUS.READY && !isRunningProgressHandler) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    pausePlayer();
                } else {
                    resumePlayer();
                }
                return;
            }
        }
        // A different track, or none yet, goes through the full stop, prepare and start path.
        startPlayer(track);
    }

    public void doStop() {
        Log.d(TAG, "track: " + bmTrack);
        stopPlayer();
    }

    public void release() {
        Log.d(TAG, "");
        stopProgressHandler();
        if (mediaPlayer != null) {
            // After release the player field is null; resume, pause, stop and getProgress then
            // skip their player calls.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public PLAY_STATUS getStatus(BMTrack track) {
        // Any missing track or id yields NONE instead of a comparison.
        if(bmTrack == null || bmTrack.getTrack_id() == null || track == null || track.getTrack_id() == null ) {
            return PLAY_STATUS.NONE;
        }
        // Only the current track reports the live status; every other track gets NONE.
        if(bmTrack != null && track.getTrack_id().contentEquals(bmTrack.getTrack_id())) {
            return playingStatus;
        }
        return PLAY_STATUS.NONE;
    }

    public void doResume() {
        Log.d(TAG, "track: " + bmTrack);
        resumePlayer();
    }

    public void doPause() {
        Log.d(TAG, "track: " + bmTrack);
        pausePlayer();
    }

    public boolean isPlaying(BMTrack track) {
        // True only when the player is running and the given track is the current one, so a paused
        // current track gives false.
        boolean isPlaying = mediaPlayer.isPlaying() &&
                bmTrack != null &&
                bmTrack.getTrack_id().equals(track.getTrack_id());
        try {
            Log.d(TAG, String.format("playing: %b, trackid: %s", mediaPlayer.isPlaying(), track.getTrack_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    private void setPlayingMode(PLAY_STATUS input) {
        Log.d(TAG, String.format("before: %d, input: %d", playingStatus.getValue(), input.getValue()));
        // Repeating the current status sends nothing; a change sends a message carrying the whole
        // current track, or nothing when bmTrack is null.
        if(playingStatus != input) {
            playingStatus = input;
            if (bmTrack != null) {
                BMNotificationManager.getInstance().notify(bmTrack.getTrack_id(), new BMNotiMessage(bmTrack.getTrack_id(), bmTrack));
            }
        }
    }

    private void startPlayer(final BMTrack track) {
        Log.d(TAG, "");
        // Posted rather than run inline, so the reset and prepare happen on the handler's thread
        // after the caller returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                /* Sending songUrl to MediaPlayer */

                try {
                    Log.d(TAG, "stop");
                    // Resets the player to idle, which setDataSource needs, and clears the
                    // previous track after its STOP message.
                    stopPlayer();

                    Log.d(TAG, "start play");

                    /* Set current track */
                    bmTrack = track;
                    // Called after bmTrack is set, so the READY message names the new track.
                    setPlayingMode(PLAY_STATUS.READY);
                    mediaPlayer.setDataSource(track.getPreview_url());

                    /*
                     * onPrepared() on OnPreparedListener
                     */
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad URL or failed prepare leaves the player reset and the status STOP.
                    stopPlayer();
                }

                Log.e(TAG, "duration " + duration);
            }
        });
    }

    private void resumePlayer() {
        if (mediaPlayer != null) {
            // READY rather than PLAYING: the first tick, run synchronously by
            // startProgressHandler, promotes it.
            setPlayingMode(PLAY_STATUS.READY);
            startProgressHandler();
            mediaPlayer.start();
        }
    }

    private void pausePlayer() {
        setPlayingMode(PLAY_STATUS.PAUSE);
        stopProgressHandler();
        // pause is called only while the player is running.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void stopPlayer() {
        Log.d(TAG, "");
        stopProgressHandler();
        if (mediaPlayer != null) {
            // stop is called only while playing; reset follows in every case and returns the
            // player to idle.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // Runs before bmTrack is cleared so the STOP message still names the stopped track.
            setPlayingMode(PLAY_STATUS.STOP);
            if (bmTrack != null) {
                bmTrack = null;
            }
        }
    }

    private void startProgressHandler() {
        Log.d(TAG, "" + isRunningProgressHandler);
        // A call while the flag is set does nothing, so only one loop exists; with no current
        // track none starts.
        if(!isRunningProgressHandler && bmTrack != null) {
            isRunningProgressHandler = true;
            // Runs the first tick synchronously; later ticks come from postDelayed.
            mProgressHandler.run();
        }
    }

    private void stopProgressHandler() {
        Log.d(TAG, "");
        // Removing the queued post and clearing the flag together stop the loop whether a tick is
        // pending or running.
        mHandler.removeCallbacks(mProgressHandler);
        isRunningProgressHandler = false;
    }

    String mTrackId = null;
    boolean isRunningProgressHandler = false;

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        Log.d(TAG, String.format(" timeTexst: %s", text.getText()));
    }

    @Override
    public void onTimedMetaDataAvailable(MediaPlayer mp, TimedMetaData data) {
        Log.d(TAG, String.format("time meta data: %s", data.getMetaData().toString()));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, String.format("what: %d, extra: %d", what, extra));
        // false means the info is not handled here.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, String.format("what: %d, extra: %d", what, extra));
        // Clearing the flag stops the progress loop at its next tick and keeps onCompletion from
        // restarting; returning false lets the player go on to call onCompletion.
        isRunningProgressHandler = false;
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, String.format("percent: %d", percent));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, String.format("completed "));
        // restart playback while progress updates are still running
        if(isRunningProgressHandler) {
            // A track that ends on its own loops from the start; after onError the flag is clear
            // and playback stays ended.
            mediaPlayer.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared()   : " + mp);
        // Stored before start so the first progress tick already divides by the new length.
        duration = mp.getDuration();
        mediaPlayer.start();
        /* Start progress updates */
        startProgressHandler();
    }

}
