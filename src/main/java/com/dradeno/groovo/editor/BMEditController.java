/*
 * Holds the single active video-editing session: it sizes the output from the playlist, drives the
 * VideoEditPreview player for filters and playback, mirrors each source item's stickers into an
 * on-screen overlay, and runs the export. Callers create a session with getInstance(context,
 * playList), attach the preview and sticker overlay, and set effectActivity before using the
 * sticker or filter methods; destory ends the session. Stickers live as BMSticker data on the
 * current BMVideoSourceItem. playSticker rebuilds their views from that data, and each view writes
 * its position, scale and rotation back through a transform listener. Export goes through
 * VideoEditor.save, whose callbacks are relayed to a Listener and whose Future is kept so destory
 * can cancel it.
 */
package com.dradeno.groovo.editor;

import android.content.ContentValues;
import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.sticker.BMSticker;
import android.glmediakit.view.GLPreview;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.groovo.videoeditor.StickerView;
import android.groovo.videoeditor.VideoEditor;
import android.groovo.videoeditor.core.VideoEditPreview;
import android.groovo.videoeditor.format.MediaFormatStrategy;
import android.groovo.videoeditor.format.MediaFormatStrategyPresets;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMFilterManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.ui.BMEffectActivity;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;
import com.github.lorronix.apngview.ApngDrawable;
import com.github.lorronix.apngview.ApngImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Future;

public class BMEditController {

    private static final String TAG = "BMEditController";

    /**
     * Output width is fixed at 720 pixels; init derives the height from the playlist rather than
     * using a fixed height.
     */
    private static final int OUTPUT_WIDTH = 720;
    private static final int OUTPUT_HEIGHT = 1280;

    /**
     * Owning screen, assigned from outside. The UI forwarders check it for null, but the sticker
     * methods dereference it directly, so it must be set before stickers are added or removed.
     */
    public BMEffectActivity effectActivity;

    /**
     * Created eagerly so getInstance() never returns null, though that instance has not been
     * through init until getInstance(context, playList) replaces it.
     */
    private static BMEditController mInstance = new BMEditController();

    public static BMEditController getInstance() {
        return mInstance;
    }

    /**
     * Replaces the static instance with a new, initialised controller; the previous instance is
     * dropped without destory being called on it here.
     */
    public static BMEditController getInstance(Context context, BMGroovoData playList) {
        Log.d(TAG, "created edit controller");
        mInstance = new BMEditController();
        mInstance.init(context, playList);
        return mInstance;
    }

    private ContentValues mCurrentVideoValues;
    private String mVideoFilename;
    private GLPreview mPreview;
    private Context context;
    private VideoEditor mVideoEditor;
    private String mFilePath;
    private VideoEditPreview mVideoPlayer;
    /**
     * Encoder settings built in init from the computed output size and passed to VideoEditor.save.
     */
    MediaFormatStrategy mediaFormatStrategy;
    /**
     * Pending export, kept so destory can cancel it.
     */
    private Future<Void> mFuture;
    /**
     * Filter list captured at init; its size is the wrap-around bound for next/previous filter,
     * while setEffect(int) reads the manager's list again.
     */
    ArrayList<BMGroovoFilterSet> mFilterSets;

    private BMGroovoData mGroovoData;

    private String mWatermarkPath;

    private StickerOverlay mStickerOverlay;

    private Listener mListener;

    /**
     * Writes context and playlist through the static mInstance, which is this object when reached
     * from getInstance(context, playList). The playlist must hold at least one item, since item 0
     * is read after the loop.
     */
    public void init(Context context, BMGroovoData playList) {
        mInstance.context = context;
        mInstance.mGroovoData = playList;
        mFilePath = Sample.initAssetFiles(context);
        mVideoEditor = new VideoEditor(context, playList);
        // Largest height-to-width ratio across all items, so the tallest source fits the fixed
        // output width.
        float maxRatio = 0;
        for (int i = 0; i < playList.size(); i++) {
            BMVideoSourceItem item = playList.get(i);
            float newRatio = item.height / item.width;
            if (maxRatio < newRatio) {
                maxRatio = newRatio;
            }
        }

        BMVideoSourceItem item = playList.get(0);
        Log.d(TAG, String.format("resized output format %f\t%f", item.width, item.height));
        // Example: a 1080x1920 source gives a ratio of about 1.78, and 720 * 1.78 = 1280; a ratio
        // of 1.25 gives 900.
        int resizedHeight = (int)(OUTPUT_WIDTH * maxRatio);
        // Drops an odd last pixel, e.g. 901 becomes 900, and the same even height goes to both the
        // encoder strategy and the editor.
        resizedHeight = resizedHeight - (resizedHeight % 2);
        mediaFormatStrategy = MediaFormatStrategyPresets.createAndroidStrategy(OUTPUT_WIDTH, resizedHeight);
        mVideoEditor.setOutputVideoSize(OUTPUT_WIDTH, resizedHeight);
        // The player comes from the editor; later playback, filter and sticker calls go through
        // it.
        mVideoPlayer = mVideoEditor.getPlayer();
        mFilterSets = BMFilterManager.getInstance().getFilters();
    }

    public void setMute(boolean mute) {
        Log.d(TAG, "mute: " + mute);
        if (mVideoPlayer != null) {
            mVideoPlayer.setMute(mute);
        }
    }

    public void setPreview(GLPreview preview) {
        this.mPreview = preview;
    }

    public void setStickerOverlay(StickerOverlay overlay) {
        mStickerOverlay = overlay;
    }

    public VideoEditor getEditor() {
        return mVideoEditor;
    }

    public BMGroovoData getPlayList() {
        return mGroovoData;
    }

    public VideoEditPreview getPlayer() {
        return mVideoPlayer;
    }

    /**
     * No null check here or in getCurrentIndex, so both are valid only between init and destory.
     */
    public void setRepeatMode(boolean repeat) {
        mVideoPlayer.setRepeatMode(repeat);
    }

    public void updateGroovoDuration() {
        if (effectActivity != null) {
            effectActivity.updateGroovoDuration();
        } else {
            Log.w(TAG, "not update groovo duration. effect activity is null.");
        }

    }

    public int getCurrentIndex() {
        return mVideoPlayer.getCurrentIndex();
    }

    /**
     * Names the output by capture time under MediaSaver.DIRECTORY, stores its path in
     * mVideoFilename and prepares the MediaStore row. DATE_TAKEN is in milliseconds and
     * DATE_MODIFIED in seconds, hence the division by 1000.
     */
    private void generateVideoFilename(int width, int height) {
        long dateTaken = System.currentTimeMillis();
        String title = MediaSaver.createVideoFileName(dateTaken);
        String filename = title + ".mp4";
        String path = MediaSaver.DIRECTORY + '/' + filename;
        mCurrentVideoValues = new ContentValues(11);
        mCurrentVideoValues.put(MediaStore.Video.Media.TITLE, title);
        mCurrentVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
        mCurrentVideoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        mCurrentVideoValues.put(MediaStore.Video.Media.DATA, path);
        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.WIDTH, width);
        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.RESOLUTION,
                Integer.toString(width) + "x" + Integer.toString(height));
        mVideoFilename = path;
        Log.v(TAG, "New video filename: " + mVideoFilename);
    }
    /**
     * Same naming and MediaStore fields as the overload above, but in the given directory, without
     * the size columns, and returning the path instead of storing it in mVideoFilename.
     */
    private String generateVideoFilename(String outputDir) {
        long dateTaken = System.currentTimeMillis();
        String title = MediaSaver.createVideoFileName(dateTaken);
        String filename = title + ".mp4";
        String path = outputDir + '/' + filename;
        mCurrentVideoValues = new ContentValues(11);
        mCurrentVideoValues.put(MediaStore.Video.Media.TITLE, title);
        mCurrentVideoValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        mCurrentVideoValues.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
        mCurrentVideoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        mCurrentVideoValues.put(MediaStore.Video.Media.DATA, path);
        Log.v(TAG, "New video filename: " + path);
        return path;
    }

    /**
     * Looks the filter up by list position in the manager, applies it through the player and shows
     * its name; an index outside the list throws before anything is applied.
     */
    public BMGroovoFilterSet setEffect(int index) {
        BMGroovoFilterSet filter = BMFilterManager.getInstance().getFilters().get(index);
        if (mVideoPlayer != null) {
            mVideoPlayer.setEffect(filter);
        } else {
            Log.w(TAG, "video player null. ");
        }

        if (effectActivity != null) {
            effectActivity.showSelectFilterText(filter);
        } else {
            Log.w(TAG, "effectActivity player null. ");
        }
        return filter;
    }

    /**
     * Returns the current item's stored effect index, or 0 when the player has no current item.
     */
    public int getCurrentEffectIndex() {
        BMVideoSourceItem item = mVideoPlayer.getCurrentItem();
        if (item != null) {
            return item.getEffectIndex();
        }
        return 0;
    }

    /**
     * Wraps forward using the size captured at init: with 10 filters, index 9 becomes (9 + 1) % 10
     * = 0.
     */
    public BMGroovoFilterSet setNextFilter() {
        return setEffect((selectedFilterIndex() + 1) % mFilterSets.size());
    }
    /**
     * Wraps backward: from index 0 it goes to the last filter, size - 1.
     */
    public BMGroovoFilterSet setPreviousFilter() {
        int index = selectedFilterIndex();

        if (index == 0) {
            index = mFilterSets.size() - 1;
        } else {
            index -= 1;
        }

        return setEffect(index);
    }

    /**
     * Uses the current effect's filter id as its position in the filter list, so next/previous
     * rely on ids matching list order. With no player or no effect it reports 0.
     */
    public int selectedFilterIndex() {
        int index = 0;

        if (mVideoPlayer != null && mVideoPlayer.getCurrentItem().getEffect() != null) {
            index = mVideoPlayer.getCurrentItem().getEffect().getFilterId();
        }

        return index;
    }

    /**
     * Unlike setEffect(int), takes the filter object directly and updates the label before the
     * player.
     */
    public void setEffect(BMGroovoFilterSet filterSet) {
        if (effectActivity != null) {
            effectActivity.showSelectFilterText(filterSet);
        } else {
            Log.w(TAG, "effectActivity player null. ");
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.setEffect(filterSet);
        } else {
            Log.w(TAG, "mVideoPlayer player null. ");
        }

    }

    /**
     * Registers the path on the given sticker, builds its view and adds it to the current item. If
     * the file does not load as an APNG, attachSticker returns null and the next call throws. The
     * catch only logs, so the sticker is not added to the item, yet the flag update and
     * onBackPressed(true) still run afterwards.
     */
    public void addSticker(String path, BMSticker sticker) {
        sticker.addSticker(path);

        StickerView stickerView = null;
        ApngDrawable animatable = null;
        try {
            stickerView = attachSticker(sticker);
            sticker.stickerView = stickerView;
            animatable = stickerView.getApngDrawable();
            BMVideoSourceItem item = mVideoPlayer.getCurrentItem();
            item.addSticker(sticker);
            // A paused player leaves the new sticker still; playSticker starts animations when it
            // re-attaches them.
            if (animatable != null && mVideoPlayer.isPlaying()) {
                animatable.start();
            }
        } catch (Exception e) {
            if (animatable != null) {
                animatable.cancel();
            }
            e.printStackTrace();
            Log.w(TAG, "error: " + e.getLocalizedMessage());
        }

        // A non-empty product_id sets mUsedPrmProduct_sticker. Adding only ever sets it;
        // removeSticker recomputes it from the remaining stickers.
        if (sticker.product_id != null && sticker.product_id.length() > 0) {
            effectActivity.mUsedPrmProduct_sticker = true;
        }

        effectActivity.onBackPressed(true);
    }

    /**
     * Same flow as addSticker(String, BMSticker), but starting from a new BMSticker built from the
     * path.
     */
    public void addSticker(String path) {
        BMSticker sticker = new BMSticker(path);

        StickerView stickerView = null;
        ApngDrawable animatable = null;
        try {
            stickerView = attachSticker(sticker);
            sticker.stickerView = stickerView;
            animatable = stickerView.getApngDrawable();
            BMVideoSourceItem item = mVideoPlayer.getCurrentItem();
            item.addSticker(sticker);
            if (animatable != null && mVideoPlayer.isPlaying()) {
                animatable.start();
            }
        } catch (Exception e) {
            if (animatable != null) {
                animatable.cancel();
            }
            e.printStackTrace();
            Log.w(TAG, "error: " + e.getLocalizedMessage());
        }

        if (sticker.product_id != null && sticker.product_id.length() > 0) {
            effectActivity.mUsedPrmProduct_sticker = true;
        }

        effectActivity.onBackPressed(true);
    }

    /**
     * Duplicates the data of an on-screen sticker into a new BMSticker and attaches it to the
     * current item. The copy is added to the item before its drawable is read, so a copy whose
     * file does not load still joins the item. Unlike addSticker, it neither updates the flag nor
     * calls onBackPressed.
     */
    public void copyStickerView(StickerView copiedStickerView) {
        BMSticker copiedSticker = new BMSticker();
        copiedSticker.copySticker(copiedStickerView.sticker);

        StickerView stickerView = null;
        ApngDrawable animatable = null;
        try {
            stickerView = attachSticker(copiedSticker);
            copiedSticker.stickerView = stickerView;
            BMVideoSourceItem item = mVideoPlayer.getCurrentItem();
            item.addSticker(copiedSticker);
            animatable = stickerView.getApngDrawable();
            if (animatable != null && mVideoPlayer.isPlaying()) {
                animatable.start();
            }
        } catch (Exception e) {
            if (animatable != null) {
                animatable.cancel();
            }
            e.printStackTrace();
            Log.w(TAG, "error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Clears the view's back-reference before removing the sticker from the item. The premium flag
     * is then recomputed from the stickers still on any item of the session.
     */
    public void removeSticker(StickerView stickerView) {
        BMVideoSourceItem item = mVideoPlayer.getCurrentItem();
        BMSticker sticker = stickerView.sticker;

        mStickerOverlay.removeView(stickerView);
        stickerView.sticker = null;
        item.removeSticker(sticker);

        boolean usedPremium = false;
        // Scans every sticker on every item without stopping at the first match; with no
        // product_id left anywhere the flag goes back to false.
        for (BMVideoSourceItem each : mGroovoData) {
            for (BMSticker left : each.getStickerList()) {
                if (left.product_id != null && left.product_id.length() > 0) {
                    usedPremium = true;
                }
            }
        }
        effectActivity.mUsedPrmProduct_sticker = usedPremium;
    }

    /**
     * This method and updateAttachement forward to the effect screen and do nothing when none is
     * attached.
     */
    public void setEditing(boolean editing, boolean changeIcon) {
        if (effectActivity != null) {
            effectActivity.setEditing(editing, changeIcon);
        }
    }

    public void updateAttachement(boolean save) {
        if (effectActivity != null) {
            effectActivity.updateAttachement(save);
        }
    }

    /**
     * Maps stored sticker data into an overlay view. The center is a fraction of the overlay's
     * width and height, the scale is a fraction of its width, and the height follows the
     * drawable's own aspect ratio. Returns null, without touching the overlay, when the file does
     * not load as an APNG.
     */
    private StickerView attachSticker(BMSticker sticker) {
        StickerView view = null;
        ApngDrawable animatable = ApngImageLoader.getInstance().loadApngFromFile(sticker.getFilePath());
        if (animatable != null) {
            animatable.prepare();

            // Rotation is truncated to whole degrees, e.g. 45.7 becomes 45.
            final int rot = (int)sticker.getRotation();
            final float scale = sticker.getScale();
            final boolean flip = sticker.getFlip();
            // Example: overlay 1080x1920, center (0.5, 0.5), scale 0.4 and a 200x100 image give a
            // 432x216 rect placed at (324, 852).
            int center_x = (int) (sticker.getCenterX() * mStickerOverlay.getWidth());
            int center_y = (int) (sticker.getCenterY() * mStickerOverlay.getHeight());

            int width = (int) (scale * mStickerOverlay.getWidth());
            int height = width * animatable.getIntrinsicHeight() / animatable.getIntrinsicWidth();
            Rect rect = new Rect(0, 0, width, height);
            rect.offset(center_x - (rect.width() / 2), center_y - (rect.height() / 2));
            // When the overlay reports a transform, this listener writes the new geometry back
            // onto the BMSticker passed as tag, so a later rebuild in playSticker restores it.
            view = mStickerOverlay.addSticker(animatable, rect, rot, flip, sticker, new StickerView.OnTransformListener() {
                @Override
                public void onTransformUpdated(StickerView view, Rect rect, int rotation, Object tag) {
                    BMSticker sticker = (BMSticker)tag;
                    if (sticker != null) {
                        Log.d(TAG, String.format("onTransformUpdated, rect(%s) rotation(%d)", rect.toString(), rotation));
                        sticker.setRotation(rotation);

                        float viewWidth = view.getWidth();
                        float viewHeight = view.getHeight();
                        ApngDrawable animatable = (ApngDrawable) view.getDrawable();

                        // center is stored relative to the view size
                        float cx = rect.centerX() / viewWidth;
                        float cy = rect.centerY() / viewHeight;

                        // Scale and center are divided by the reporting view's size, the inverse
                        // of the mapping above when that size equals the overlay's; e.g. a
                        // 432-wide rect in a 1080-wide view stores 0.4.
                        sticker.setScale((float) rect.width() / view.getWidth());
                        sticker.setCenter(cx, cy);
                    }
                }
            });

            // Playback speed is read from BMGroovoData.getInstance() rather than from mGroovoData.
            animatable.setSpeed(BMGroovoData.getInstance().getAnimationSpeed());
            view.setApngDrawable(animatable);
            // addSticker and copyStickerView also set this after the call returns; setting it here
            // covers playSticker, which does not.
            sticker.stickerView = view;
        }
        return view;
    }

    /**
     * Rebuilds the overlay for the current item: stopSticker clears every existing view, then a
     * fresh view is attached and started for each stored sticker, with old views' back-references
     * cleared first.
     */
    public void playSticker() {
        if (mStickerOverlay == null) {
            Log.w(TAG, "error: overlay is null");
            return;
        }

        try {
            stopSticker();

            BMVideoSourceItem item = getPlayer().getCurrentItem();
            ArrayList<BMSticker> stickerList = item.getStickerList();
            // Locks the list so the loop does not interleave with other code that synchronizes on
            // the same list.
            synchronized (stickerList) {
                for (BMSticker sticker : stickerList) {
                    if (sticker.stickerView != null) {
                        sticker.stickerView.sticker = null;
                    }
                    StickerView stickerView = attachSticker(sticker);
                    // A sticker whose file fails to load is skipped but stays in the item.
                    if (stickerView == null) {
                        continue;
                    }
                    ApngDrawable animatable = stickerView.getApngDrawable();
                    if (animatable != null) {
                        animatable.start();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, leaving only the stickers attached so far.
            Log.w(TAG, "failed to attach sticker");
            e.printStackTrace();
        }
    }

    /**
     * Stops each APNG animation before clearAll removes the views; returns early when there is no
     * overlay or it has no children.
     */
    public void stopSticker() {
        if (mStickerOverlay == null || mStickerOverlay.getChildCount() == 0)
            return;

        for (int i = 0; i < mStickerOverlay.getStickerCount(); i++) {
            Drawable drawable = mStickerOverlay.getStickerDrawable(i);
            if (drawable instanceof ApngDrawable) {
                ApngDrawable animatable = (ApngDrawable) drawable;
                animatable.stop();
            }
        }

        mStickerOverlay.clearAll();
    }

    /**
     * Exports the session to the upload path of a new BMGroovoVideo. Progress, cancel and failure
     * reach appListener directly from the VideoEditor callbacks, while onCompleted is posted to
     * the main thread through BMDispatcher.
     */
    public void saveGroovoAndUpload(final Listener appListener) {
        final BMGroovoVideo groovoVideo = BMGroovoVideo.createNewGroovo();
        String absolutePath = BMResourceManager.getInstance().getSavingPathForUploading(groovoVideo);

        File uploadFile = new File(absolutePath);
        final long startTime = SystemClock.uptimeMillis();

        VideoEditor.Listener listener = new VideoEditor.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
                appListener.onProgress(progress);
            }

            @Override
            public void onTranscodeCompleted(String path, MediaFormatStrategy mediaFormatStrategy) {
                // Elapsed export time in milliseconds, measured on the uptime clock from just
                // before save was called.
                long duration = SystemClock.uptimeMillis() - startTime;
                Log.d(TAG, "transcoding took " + duration + "ms");
                onTranscodeFinished(true, "transcoded file placed on " + path);
                Log.d(TAG, String.format("size: %d %d", mediaFormatStrategy.getOutputWidth(), mediaFormatStrategy.getOutputHeight()));

                // The stored size comes from the strategy used for the encode, e.g. 720x1280 for a
                // 9:16 playlist.
                groovoVideo.width = mediaFormatStrategy.getOutputWidth();
                groovoVideo.height = mediaFormatStrategy.getOutputHeight();

                // A failure while registering the video is printed and swallowed; onCompleted
                // still fires with the video.
                try {
                    BMGroovoVideoManager.getInstance().addPublicVideo(groovoVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BMDispatcher.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        appListener.onCompleted(groovoVideo);
                    }
                });
            }

            @Override
            public void onTranscodeCanceled() {
                onTranscodeFinished(false, "transcode canceled");
                appListener.onCanceled();
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                onTranscodeFinished(false, "transcode failed");
                appListener.onFailed(exception);
            }
        };

        // Set before save so that a cancel or failure deletes this partial file in
        // onTranscodeFinished.
        mVideoFilename = uploadFile.getAbsolutePath();

        String watermark = null;
        // Only non-premium users get a watermark; otherwise null is passed.
        if (!BMInAppManager.getInstance().isPremium()) {

            watermark = BMAppManager.getInstance().watermarkAssetFiles(BMMainApplication.getContext());

        }
        // Keeps the Future so destory can cancel an export that is still running.
        mFuture = mVideoEditor.save(uploadFile.getAbsolutePath(), mediaFormatStrategy, listener, watermark);

    }

    /**
     * A successful export leaves the file in place.
     */
    private void onTranscodeFinished(boolean isSuccess, String toastMessage) {
        if (!isSuccess) {
            // 실패하면 생성 파일 삭제
            File file = new File(mVideoFilename);
            if (file.exists()) {
                Log.e(TAG, "delete video file");
                file.delete();
            }
        }
    }

    /**
     * Completes the MediaStore row prepared by generateVideoFilename(int, int), which must run
     * first because mCurrentVideoValues is created there. The size is read from the finished file,
     * and the duration is converted from microseconds to milliseconds, e.g. 15,000,000 us becomes
     * 15000.0.
     */
    private void addVideo(String path, MediaFormatStrategy strategy) {
        int width = strategy.getOutputWidth();
        int height = strategy.getOutputHeight();
        Log.d(TAG, String.format("size %d %d", width, height));

        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.WIDTH, width);
        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.RESOLUTION,
                Integer.toString(width) + "x" + Integer.toString(height));

        File file = new File(path);
        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        mCurrentVideoValues.put(MediaStore.Video.VideoColumns.DURATION, mGroovoData.getTotalDurationUs() / 1000f);

        // Both MediaSaver callbacks only log; a failed insert does not reach the caller.
        new MediaSaver(context.getContentResolver()).addVideo(path, mCurrentVideoValues, new MediaSaver.OnMediaSavedListener() {
            @Override
            public void onMediaSaved(Uri uri) {
                Log.d(TAG, "updated video uri: " + uri.getPath());
            }

            @Override
            public void onFaied(Uri uri, String cause) {
                Log.d(TAG, "falied: " + uri.getPath() + ", message: " + cause);
            }
        });
    }

    /**
     * Export callbacks for saveGroovoAndUpload; only onCompleted is posted to the main thread, and
     * the others run on whatever thread VideoEditor reports from.
     */
    public interface Listener {

        void onProgress(double progress);

        void onCompleted(BMGroovoVideo video);

        void onCanceled();

        void onFailed(Exception exception);
    }

    /**
     * Stops playback and clears the rendered frame before pausing the GL preview; each step is
     * skipped when its object is missing.
     */
    public void pause() {
        Log.i(TAG, "pause()  getPlayer(): " + getPlayer());
        if (getPlayer() != null) {
            getPlayer().stop();
            getPlayer().clearScreen();
        }

        if (mPreview != null) {
            mPreview.onPause();
        }
    }

    /**
     * Dereferences the player without a check, so it is valid only between init and destory.
     */
    public void resume() {
        Log.d(TAG, "");

        getPlayer().play();
    }

    /**
     * Releases the editor, player and overlay and drops the activity reference, then cancels any
     * pending export with interruption. Each field is dereferenced before it is nulled, so this
     * expects an initialised session with an overlay set and runs once per session.
     */
    public void destory() {
        Log.d(TAG, "called...");

        mVideoEditor.release();
        mVideoEditor = null;

        mVideoPlayer.destroy();
        mVideoPlayer = null;

        mStickerOverlay.clearAll();
        mStickerOverlay = null;

        effectActivity = null;

        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }
}
