/*
 * Plays the items of a BMGroovoData list as one continuous preview on a GL view, with optional
 * background music. playStart and playCurrent begin an item: a photo gets a timer thread, while a
 * video gets a VideoTrackPreview and an AudioTrackPreview, each stepped by its own thread.
 * Presentation times go through mVideoTrackListener, which stamps the renderer and marks PLAY_NEXT
 * once the item's end on the timeline is reached. When the workers end, requestRelease posts
 * mReleaseRunnable to a private handler thread, which releases the item and then advances to the
 * next item or replays the same one. Start, next, finish and error callbacks are posted to the
 * main looper; onFrameAvailable is called directly on the worker thread.
 */
package android.groovo.videoeditor.core;

import android.content.Context;
import android.glmediakit.glimage.GLSurfaceRenderer;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLRenderEffect;
import android.glmediakit.view.GLPreview;
import android.graphics.Bitmap;
import android.groovo.videoeditor.BMGroovoData;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.groovo.videoeditor.format.MediaFormatStrategy;
import android.groovo.videoeditor.utils.Log;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

/**
 * State is shared between the caller's thread, the photo, video and audio threads, the player
 * handler thread and the GL thread.
 */
public class VideoEditPreview {

    /**
     * The four lifecycle callbacks arrive on the main thread. onFrameAvailable arrives on the
     * thread that produced the timestamp, with the whole-timeline time in milliseconds, and its
     * return value is not used here.
     */
    public interface IPlayerListener {
        void onStarted(int position);
        void onPlayNext(int position);
        void onFinished();
        boolean onFrameAvailable(long progressMs);
        void onError(String error);
    }
    /**
     * isPlaying treats every state except STOP and IDLE as playing, so PREPARE, PLAY_NEXT and
     * ERROR all keep the worker loops running.
     */
    enum PlayerState {
        IDLE,
        PREPARE,
        PLAYING,
        STOP,
        PLAY_NEXT,
        ERROR,
    }
    private static final String TAG = "VideoEditPreview";
    private static final boolean DEBUG_LOG = false;
    private static final boolean USE_REALTIME_PROGRESS = false;
    private Context mContext;
    private IPlayerListener mListener;
    private GLSurfaceRenderer mRenderer;
    private GLPreview mRenderView;
    private MediaFormatStrategy mFormatStrategy;
    /**
     * This index is read by the posted callbacks only when they run, so they report its value at
     * that moment.
     */
    private int mPlayIndex = 0;
    /**
     * Counts replays of the current item that mReleaseRunnable starts when the clip ends before
     * the item's end time. Each replay shifts the track offset by one clip duration: offset 5 s,
     * seek 1 s, clip 3 s and count 2 give 5 - 1 + 6 = 10 s.
     */
    private int mPlayCount;
    private GLRenderEffect mEffectRenderer;
    private boolean mIsVideoWorking = false;
    private boolean mIsAudioWorking = false;
    /**
     * Holds the last presentation time written by mVideoTrackListener, and is reset to -1 by
     * playStart.
     */
    private long mPresentationTimeMs = -1;
    private Thread mVideoThread;
    private Thread mAudioThread;
    /**
     * Guards the two working flags, so that whichever task runs its end block last sees both flags
     * false and lets requestRelease continue.
     */
    private Object mSync = new Object();
    /**
     * stop() waits on this lock for up to 3 s, and release() notifies it after moving from STOP to
     * IDLE.
     */
    private Object mStopLock = new Object();
    private Handler mMainHandler;
    private PlayerState mState = PlayerState.IDLE;
    private boolean mRepeatMode = false;
    /**
     * Starts muted, so the music plays silently until setMute(false) is called.
     */
    private boolean isMute = true;
    private MediaPlayer mMediaPlayer;
    private final BMGroovoData mBMGroovoData;

    /**
     * The player handler thread starts here and runs until destroy() quits its looper.
     */
    public VideoEditPreview(Context context, BMGroovoData groovodata) {
        mContext = context;
        mBMGroovoData = groovodata;
        mMainHandler = new Handler(mContext.getMainLooper());
        mEffectRenderer = new GLRenderEffect(mContext);

        HandlerThread handlerThread = new HandlerThread("Player Handler Thread");
        handlerThread.start();
        mPlayerHandler = new Handler(handlerThread.getLooper());
    }
    private void changeState(PlayerState newState){
        debugLog("changeState: " + newState);
        mState = newState;
    }
    private PlayerState getState(){
        return mState;
    }
    public void setListener(IPlayerListener listener){
        mListener = listener;
    }
    public void setRepeatMode(boolean flag){
        mRepeatMode = flag;
    }
    public boolean isRepeatMode(){
        return mRepeatMode;
    }

    public void setFormatStrategy(MediaFormatStrategy formatStrategy) {
        mFormatStrategy = formatStrategy;
    }
    /**
     * Adds the effect renderer to the view's renderer on every call. A view must be set before
     * play(), because playCurrent and release use mRenderer and mRenderView directly.
     */
    public void setRenderView(GLPreview glPreview) {
        mRenderView = glPreview;
        if (mRenderView != null) {
            mRenderer = mRenderView.getRenderer();
            if (mRenderer != null && mEffectRenderer != null) {
                mRenderer.addRenderer(mEffectRenderer);
            }
        }
    }
    /**
     * Stores the effect on the current item and applies a copy of it right away. When the index
     * does not resolve to an item, nothing happens.
     */
    public void setEffect(BMGroovoFilterSet effect) {
        BMVideoSourceItem item = getCurrentItem();
        if (item != null) {
            item.setEffect(effect);
            setCurrentEffect(effect);
        }
    }
    public void play() {
        play(0);
    }
    /**
     * An out-of-range index is ignored without any callback.
     */
    public synchronized void play(int playIndx) {
        debugLog("play, index:" + playIndx);
        if (0 <= playIndx && playIndx < mBMGroovoData.size()) {
            if(isPlaying()) {
                Log.e(TAG, "current state is playing");
                return;
            }
            // PREPARE replaces STOP or IDLE first, because playCurrent refuses to start while the
            // state is STOP.
            changeState(PlayerState.PREPARE);
            mPlayIndex = playIndx;

            if (playStart()) {
                applyCurrentItemSetting();
                if (mListener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onStarted(mPlayIndex);
                        }
                    });
                }
            }
            else {
                // Going back to IDLE lets a later play() be accepted.
                changeState(PlayerState.IDLE);
            }
        }
    }
    /**
     * Runs on the player handler thread from mReleaseRunnable. Repeat mode keeps the index;
     * otherwise it wraps, so with 3 items index 2 becomes 0.
     */
    private synchronized void playNext() {
        // update playIndex.
        if (!mRepeatMode) {
            mPlayIndex++;
            if (mPlayIndex >= mBMGroovoData.size()) {
                mPlayIndex = 0;
            }
        }
        debugLog("playNext, index: " + mPlayIndex);
        boolean isOK = false;
        // Only a move to a nonzero index keeps the music running. A wrap to 0, or a repeat, stops
        // the music and goes through playStart, which resets the counters and seeks the new music
        // to the item's timeline offset.
        if (!mRepeatMode && mPlayIndex != 0) {
            mPlayCount = 0;
            isOK = playCurrent();
        }
        else {
            stopMusic();
            isOK = playStart();
        }
        if (isOK) {
            applyCurrentItemSetting();
            if (mListener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onPlayNext(mPlayIndex);
                    }
                });
            }
        }
    }
    /**
     * The music starts only after playCurrent succeeds, because mOffsetTimeUs is computed inside
     * playCurrent.
     */
    private boolean playStart() {
        mPlayCount = 0;
        mProgressStartTime = -1;
        mPresentationTimeMs = -1;
        if (playCurrent()) {
            // start bgm.
            int seekTime = (int)(mOffsetTimeUs/1000); // MILLI SEC.
            playMusic(seekTime);
            return true;
        }
        return false;
    }
    private boolean playCurrent() {
        debugLog("playCurrent");
        if (getState() == PlayerState.STOP) {
            Log.e(TAG, "current state is STOP, don't play");
            return false;
        }

        if (mBMGroovoData == null || mBMGroovoData.size() <= 0) {
            Log.e(TAG, "playCurrent, play list is empty");
            return false;
        }
        BMVideoSourceItem sourceItem = getCurrentItem();
        // The offset is the sum of the durations of the earlier items. With durations of 3 s and 4
        // s and index 2, it is 7,000,000 µs, and the finish time is 7 s plus the current item's
        // duration.
        mOffsetTimeUs = 0;
        for (int i = 0; i < mPlayIndex; i++) {
            BMVideoSourceItem item = mBMGroovoData.get(i);
            mOffsetTimeUs += item.getDurationUs();
        }
        mFinishTime = mOffsetTimeUs + sourceItem.getDurationUs();

        String videoPath = sourceItem.getPath();
        boolean bVideo = sourceItem.isVideo();
        long seekTimeUs = sourceItem.getValidStartTimeUs();
        long playDuration = sourceItem.getVideoDurationUs();

        // For a photo, the renderer shows the image and mPhotoTask produces the timestamps.
        if (!bVideo) {
            // start Image task.
            mRenderer.setInputPhoto(videoPath);
            mVideoThread = new Thread(mPhotoTask, "PhotoTask");
            mVideoThread.start();
        }
        else {
            try {
                setupTrackTranscoders(videoPath, mFormatStrategy);
            }
            catch (Exception e) {
                e.printStackTrace();
                changeState(PlayerState.ERROR);
                stop();
                if (mListener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(e.getMessage());
                        }
                    });
                }
                return false;
            }
            // Maps the clip's seek point to the item's place on the timeline, plus one clip
            // duration for each replay.
            long offsetTimeUs = mOffsetTimeUs - seekTimeUs + (mPlayCount * playDuration);
            if (mVideoTrackPreview != null) {
                mVideoTrackPreview.setOffsetTimeUs(offsetTimeUs);
                mVideoTrackPreview.setSeekTime(seekTimeUs);
                mVideoTrackPreview.setDuration(playDuration);
                // start video task.
                mVideoThread = new Thread(mVideoTask, "VideoTask");
                mVideoThread.start();
            }
            // This is null when the file has no usable audio track; in that case only the video
            // thread runs.
            if (mAudioTrackPreview != null) {
                mAudioTrackPreview.setOffsetTimeUs(offsetTimeUs);
                mAudioTrackPreview.setSeekTime(seekTimeUs);
                mAudioTrackPreview.setDuration(playDuration);
                // start audio task.
                mAudioThread = new Thread(mAudioTask, "AudioTask");
                mAudioThread.start();
            }
        }
        // PLAYING is set after the threads start; their loops already run because PREPARE and
        // PLAY_NEXT also satisfy isPlaying.
        changeState(PlayerState.PLAYING);
        return true;
    }
    /**
     * The volume changes only on a player that is playing now. playMusic reads isMute for a player
     * created later.
     */
    public void setMute(boolean flag) {
        isMute = flag;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
                if (flag){
                    mMediaPlayer.setVolume(0, 0);
                }
                else{
                    mMediaPlayer.setVolume(1, 1);
                }
            }
        }
        catch (Exception e){
            Log.w(TAG, "error: " + mMediaPlayer.isPlaying() +
                    ", message: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    // stop play all. user stop.
    public synchronized void stop() {
        // When stopping a video, the tracks are asked to finish so the worker loops exit. Their
        // requestRelease then sees STOP and calls release, which wakes this wait. A photo item is
        // released here on the caller's thread.
        if (!isPlaying())return;
        debugLog("stop");
        changeState(PlayerState.STOP);
        stopMusic();
        BMVideoSourceItem sourceItem = getCurrentItem();
        if (sourceItem != null) {
            if (sourceItem.isVideo() && mVideoThread != null) {
                if (mVideoTrackPreview != null) {
                    mVideoTrackPreview.finish();
                }
                if (mAudioTrackPreview != null) {
                    mAudioTrackPreview.finish();
                }
                try {
                    synchronized (mStopLock) {
                        mStopLock.wait(3000);
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else {
                release();
            }
        }
    }
    /**
     * Removing before posting leaves at most one pending clear on the player handler.
     */
    public synchronized void clearScreen() {
        mPlayerHandler.removeCallbacks(mClearScreenRunnable);
        mPlayerHandler.post(mClearScreenRunnable);
    }
    /**
     * For a video, this renders the frame closest to the item's valid start time. For a photo, it
     * only sets the path on the renderer. An index out of range clears the screen instead.
     */
    public synchronized void displayThumbnail(int index) {

        if (0 <= index && index < mBMGroovoData.size()) {
            BMVideoSourceItem sourceItem = mBMGroovoData.get(index);
            String videoPath =  sourceItem.getPath();
            if (sourceItem.isVideo()) {
                MediaMetadataRetriever retriever = null;
                Bitmap bitmap = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    bitmap = retriever.getFrameAtTime(sourceItem.getValidStartTimeUs(),
                            MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The retriever is released whether or not the frame was obtained.
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap != null) {
                    mRenderer.setInputBitmap(bitmap);
                    mRenderView.requestRender();
                }
            }
            else {
                mRenderer.setInputPhoto(videoPath);
            }
        }
        else {
            clearScreen();
        }
    }
    public boolean isPlaying() {
        return (getState() != PlayerState.STOP && getState() != PlayerState.IDLE);
    }
    /**
     * Assumes the current index resolves to an item; callers use it only after a successful start.
     */
    private void applyCurrentItemSetting() {
        setCurrentEffect(getCurrentItem().getEffect());
    }
    /**
     * The audio data is pushed on every call. The renderer gets a copy from cloneFilterSet rather
     * than the item's own set, and a null set resets the filters.
     */
    private void setCurrentEffect(BMGroovoFilterSet filterSet) {
        mEffectRenderer.setAudioData(mBMGroovoData.getAudioData());
        if (filterSet != null) {
            BMGroovoFilterSet filter = filterSet.cloneFilterSet();
            mEffectRenderer.setEffect(filter);
        }
        else {
            mEffectRenderer.resetFilters();
        }
    }
    /**
     * Does nothing while a player exists, so callers must stopMusic first to get a new seek. The
     * seek is the music's valid start plus the item offset, for example 1500 + 7000 = 8500 ms; a
     * total of 0 skips seekTo.
     */
    private void playMusic(int startTimeMs) {
        if (mBMGroovoData.hasMusic() && mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(mBMGroovoData.getMusicFilePath());
            } catch (IOException e) {
                e.printStackTrace();
                // Releasing and nulling the player on failure lets a later playMusic try again.
                mMediaPlayer.release();
                mMediaPlayer = null;
                return;
            }
            try {
                mMediaPlayer.prepare();
                if (isMute)
                    mMediaPlayer.setVolume(0,0);
                else
                    mMediaPlayer.setVolume(1,1);
                int musicStartTimeMs = mBMGroovoData.getMusicValidSeekTimeMs() + startTimeMs;
                if (musicStartTimeMs > 0){
                    mMediaPlayer.seekTo(musicStartTimeMs);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
                return;
            }
            mMediaPlayer.start();
        }
    }
    private void stopMusic() {
        // The player is stopped if it is playing, then released, so a paused or finished player
        // is released too.
        if (mMediaPlayer != null){
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public BMVideoSourceItem getCurrentItem() {
        return getItem(mPlayIndex);
    }
    private BMVideoSourceItem getNextItem() {
        return getItem(getNextIndex());
    }
    private int getNextIndex() {
        int nextIndex = mPlayIndex + 1;
        if (nextIndex < 0 || nextIndex >= mBMGroovoData.size()) {
            nextIndex = 0;
        }
        return nextIndex;
    }
    /**
     * Returns null for a negative or too-large index, or when there is no data.
     */
    private BMVideoSourceItem getItem(int index) {
        if (0 <= index && mBMGroovoData != null && index < mBMGroovoData.size()) {
            return mBMGroovoData.get(index);
        }
        return null;
    }
    public int getCurrentIndex() {
        return mPlayIndex;
    }
    /**
     * The effect's GL resources must be destroyed on the GL thread, so the call is queued to the
     * view.
     */
    public void reset() {
        mPlayIndex = 0;
        mRenderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mEffectRenderer.glDestroy();
            }
        });
    }
    /**
     * quitSafely lets already-due messages run, then ends the player handler thread.
     */
    public void destroy() {
        if (mPlayerHandler != null) {
            mPlayerHandler.getLooper().quitSafely();
        }
        stopMusic();
    }
    /**
     * The volume is stored in the data so that tracks built later pick it up in
     * setupTrackTranscoders. The field is read once, so the null check and the call use the same
     * object.
     */
    public void setVolume(float volume) {
        mBMGroovoData.setVolume(volume);
        AudioTrackPreview audioTrackPreview = mAudioTrackPreview;
        if (audioTrackPreview != null) {
            audioTrackPreview.setVolume(mBMGroovoData.getVolume());
        }
    }
    //------------------------------------------------------------
    private static final long PROGRESS_INTERVAL_MS = 33;
    private Thread mProgressThread;
    private long mProgressTime = -1;
    private long mProgressStartTime = -1;
    private Runnable mProgressTask = new Runnable() {

        @Override
        public void run() {
            while(isPlaying()) {
                if (mListener != null) {
                    long time = (TrackPreview.getCurrentTimeUs() / 1000);
                    if (mProgressStartTime < 0 && mPresentationTimeMs > 0) {
                        mProgressTime = mPresentationTimeMs;
                        mProgressStartTime = time - mPresentationTimeMs;
                    }
                    else {
                        mProgressTime = time - mProgressStartTime;
                    }
                    mListener.onFrameAvailable(mProgressTime);
                }
                try {
                    Thread.sleep(PROGRESS_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // recieve stop command while calling sleep().
                    return;
                }
            }
        }
    };
    /**
     * The current item's start on the whole timeline, in microseconds.
     */
    private long mOffsetTimeUs;
    /**
     * The current item's end on the timeline, in microseconds; reaching it switches the state to
     * PLAY_NEXT.
     */
    private long mFinishTime;
    /**
     * Created in the constructor on its own thread; mReleaseRunnable and mClearScreenRunnable run
     * there.
     */
    private Handler mPlayerHandler;
    /**
     * Ticks every 33 ms, using offset plus elapsed time as the presentation time. For example, an
     * offset of 7 s after 500 ms gives 7.5 s. It uses the same listener as video, so the end time
     * triggers PLAY_NEXT and a release.
     */
    private Runnable mPhotoTask = new Runnable() {
        @Override
        public void run() {
            long startTime = TrackPreview.getCurrentTimeUs();
            while (isPlaying()) {
                // release() interrupts and nulls mVideoThread, which ends this loop.
                if (mVideoThread == null || mVideoThread.isInterrupted()) {
                    break;
                }
                long presentationTimeUs = mOffsetTimeUs + TrackPreview.getCurrentTimeUs() - startTime;
                mVideoTrackListener.onPresentationTime(presentationTimeUs);
                // The listener may have just switched to PLAY_NEXT; no further frames are rendered
                // after that.
                if (getState() != PlayerState.PLAYING) {
                    break;
                }
                mRenderView.requestRender();
                try {
                    Thread.sleep(PROGRESS_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // recieve stop command while calling sleep().
                    break;
                }
            }
        }
    };
    /**
     * Converts microseconds to milliseconds: 7,500,000 µs gives 7500 ms.
     */
    private TrackPreview.Listener mVideoTrackListener = new TrackPreview.Listener() {

        @Override
        public void onPresentationTime(long presentationTimeUs) {
            long presentationTimeMs = presentationTimeUs / 1000;
            mPresentationTimeMs = presentationTimeMs;
            mRenderer.setTimestamp(presentationTimeMs);
            if (mListener != null) {
                mListener.onFrameAvailable(presentationTimeMs);
            }
            // For a video, finishing the track ends the video task, whose end block requests the
            // release. A photo sets no working flags, so it can request the release directly.
            if (presentationTimeUs >= mFinishTime) {
                changeState(PlayerState.PLAY_NEXT);

                BMVideoSourceItem currItem = getCurrentItem();
                if (currItem != null && currItem.isVideo()) {
                    if (mVideoTrackPreview != null) {
                        mVideoTrackPreview.finish();
                    }
                }
                else {
                    requestRelease();
                }
            }
        }
    };
    private VideoTrackPreview mVideoTrackPreview;
    private AudioTrackPreview mAudioTrackPreview;

    private Runnable mClearScreenRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderView.clearScreen();
        }
    };
    /**
     * Runs on the player handler. After a release, PLAY_NEXT advances to the next item. Any other
     * playing state means the clip ran out before mFinishTime, so the same item replays with a
     * larger mPlayCount.
     */
    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            release();
            if (isPlaying()) {
                if (getState() == PlayerState.PLAY_NEXT) {
                    playNext();
                }
                else {
                    mPlayCount += 1;
                    playCurrent();
                }
            }
        }
    };
    /**
     * Steps the video pipeline until it finishes or playback stops. The first nonnegative start
     * time from video is passed once to audio so that both tracks begin together.
     */
    private final Runnable mVideoTask = new Runnable() {
        @Override
        public void run() {
            debugLog("video task, start");
            synchronized (mSync) {
                mIsVideoWorking = true;
            }
            boolean needSeek = true;
            while(isPlaying() && mVideoTrackPreview != null && !mVideoTrackPreview.isFinished()) {
                mVideoTrackPreview.stepPipeline();
                if (needSeek && mAudioTrackPreview != null) {
                    long startTime = mVideoTrackPreview.getStartTime();
                    if (startTime >= 0) {
                        mAudioTrackPreview.setStartTime(startTime);
                        needSeek = false;
                    }
                }
            }
            synchronized (mSync) {
                if (mAudioTrackPreview != null) {
                    // Finishing audio here makes the audio thread leave its loop as well, so the
                    // two flags are cleared in turn.
                    mAudioTrackPreview.finish();
                }
                mIsVideoWorking = false;
                debugLog("release from video");
                requestRelease();
            }
            debugLog("video task, end");
        }
    };
    /**
     * Steps the audio pipeline until it finishes or playback stops; the end block is shared
     * through mSync with the video task.
     */
    private final Runnable mAudioTask = new Runnable() {
        @Override
        public void run() {
            debugLog("audio task, start");
            synchronized (mSync) {
                mIsAudioWorking = true;
            }
            while(isPlaying() && mAudioTrackPreview != null && !mAudioTrackPreview.isFinished()) {
                mAudioTrackPreview.stepPipeline();
            }
            synchronized (mSync) {
                mIsAudioWorking = false;
                debugLog("release from audio");
                requestRelease();
            }
            debugLog("audio task, end");
        }
    };
    /**
     * Replaces any earlier track objects and decodes video onto the view's surface texture. With
     * no video format, it throws IllegalStateException, which playCurrent turns into an error
     * stop. IOException from the track setup calls propagates in the same way.
     */
    private void setupTrackTranscoders(String videoPath, MediaFormatStrategy formatStrategy)
            throws IOException, IllegalStateException {
        debugLog("setupTrackTranscoders, path:" + videoPath);
        if (mVideoTrackPreview != null) {
            mVideoTrackPreview.release();
            mVideoTrackPreview = null;
        }
        mVideoTrackPreview = new VideoTrackPreview(formatStrategy, mRenderView.getSurfaceTexture());
        mVideoTrackPreview.setDataSource(videoPath);
        mVideoTrackPreview.setListener(mVideoTrackListener);
        mVideoTrackPreview.setup();
        if (mVideoTrackPreview.getDeterminedFormat() == null) {
            Log.e(TAG, "invalid video track");
            mVideoTrackPreview = null;
            throw new IllegalStateException("invalid video track");
        }
        if (mVideoTrackPreview != null && mRenderer != null) {
            int width = mVideoTrackPreview.getWidth();
            int height = mVideoTrackPreview.getHeight();
            int rotate = mVideoTrackPreview.getRotation();
            debugLog("video width(" + width + ") height(" + height + ") rotation(" + rotate + ")");
            // Rotations of 90 or 270 swap the frame size, so a 1920x1080 clip rotated 90 degrees
            // gives a 1080x1920 frame.
            if (rotate % 180 == 0) {
                mRenderer.setFrameSize(width, height);
            }
            else {
                mRenderer.setFrameSize(height, width);
            }
        }
        if (mAudioTrackPreview != null){
            mAudioTrackPreview.release();
            mAudioTrackPreview = null;
        }
        mAudioTrackPreview = new AudioTrackPreview(formatStrategy);
        mAudioTrackPreview.setDataSource(videoPath);
        mAudioTrackPreview.setup();
        mAudioTrackPreview.setVolume(mBMGroovoData.getVolume());
        // Without an audio format, audio stays null and video plays alone.
        if (mAudioTrackPreview.getDeterminedFormat() == null) {
            Log.e(TAG, "invalid audio track");
            mAudioTrackPreview = null;
        }
    }
    /**
     * Interrupting the video thread also wakes the photo loop from its sleep. The renderer input
     * is cleared before the tracks are released.
     */
    private void release() {
        debugLog("release");
        if (mVideoThread != null) {
            mVideoThread.interrupt();
        }
        mVideoThread = null;
        mAudioThread = null;
        mRenderer.clearInputSource();
        try {
            if (mVideoTrackPreview != null) {
                mVideoTrackPreview.release();
                mVideoTrackPreview = null;
            }
            if (mAudioTrackPreview != null) {
                mAudioTrackPreview.release();
                mAudioTrackPreview = null;
            }
        }
        catch(final RuntimeException e) {
            // RuntimeException should not be thrown from trackTranscoder.release()
            throw new Error("Could not shutdown extractor, codecs and muxer pipeline.", e);
        }

        // Full teardown happens only for a stop: GL effects are destroyed, onFinished is posted,
        // the state becomes IDLE and the stop() waiter is woken. Otherwise the state is left for
        // mReleaseRunnable to act on.
        if (getState() == PlayerState.STOP) {
            mRenderView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mEffectRenderer.glDestroy();
                }
            });
            if (mProgressThread != null){
                try {
                    mProgressThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mProgressThread = null;
            }

            if (mListener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFinished();
                    }
                });
            }
            changeState(PlayerState.IDLE);
            synchronized (mStopLock) {
                mStopLock.notifyAll();
            }
        }
    }
    private void requestRelease() {
        // Returns while either worker thread is still running; the last one to finish calls again.
        if (mIsVideoWorking || mIsAudioWorking) {
            debugLog("release, waiting");
            return;
        }
        // Dropping a pending release collapses repeated requests into one.
        mPlayerHandler.removeCallbacks(mReleaseRunnable);
        // During a stop, the release runs on the calling thread so that the waiter in stop() is
        // notified.
        if (getState() == PlayerState.STOP) {
            release();
        }
        else {
            mPlayerHandler.post(mReleaseRunnable);
        }
    }

    private void debugLog(String msg){
        if (DEBUG_LOG) {
            Log.d(TAG, msg);
        }
    }
}
