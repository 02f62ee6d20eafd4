package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.glmediakit.glimage.sticker.BMSticker;
import android.glmediakit.view.GLPreview;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.groovo.videoeditor.StickerView;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.editor.StickerOverlay;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMFilterManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.manager.BMStickerManager;
import com.dradeno.groovo.ui.fragment.BMLoadingFragment;
import com.dradeno.groovo.ui.fragment.BMTrimFragment;
import com.dradeno.groovo.ui.fragment.BMTutorialFragment;
import com.dradeno.groovo.utils.BMConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.DradenoStubServer;
import stubserver.TestServers;

/**
 * The editor as the home screen opens it: a track from the server replacement and two photos in
 * the shared session. The trim screen fetches the track and its beat data first, then the editor
 * previews, filters, stickers and saves. GL and codecs do not run here, so the render itself ends
 * in a failure; the part after it is driven with a video file put where the render writes.
 */
@RunWith(RobolectricTestRunner.class)
public class BMEffectActivityTest {
    private ActivityController<BMEffectActivity> controller;
    private BMEffectActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The music button turns for as long as the editor shows, so frames only come when the
        // test lets the clock run (waitFor); otherwise the main looper never runs out of work.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Only the trim test looks at a tutorial; the others start past them.
        app.getSharedPreferences(BMConstant.NAME_PREF_APP, Context.MODE_PRIVATE).edit()
                .putBoolean(BMConstant.KEY_IS_SEEN_DYNAMIC_FILTER_TUTO, true)
                .putBoolean(BMConstant.KEY_IS_SEEN_STATIC_FILTER_TUTO, true)
                .putBoolean(BMConstant.KEY_IS_SEEN_TRIMTRACK_TUTO, true)
                .commit();

        // Sticker packs loaded by an earlier test point at files of its own data folder.
        BMStickerManager.getInstance().updateStickerPacks(new ArrayList<>());
        BMGroovoData data = BMGroovoData.getInstance();
        data.resetGroovoDataSet();
        for (int i = 0; i < 2; i++) {
            File photo = new File(app.getFilesDir(), "photo" + i + ".png");
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BMVideoSourceItem item = new BMVideoSourceItem(photo.getPath(), BMVideoSourceItem.MEDIA_TYPE_IMAGE);
            item.width = 1080;
            item.height = 1920;
            data.add(item);
        }
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Track t1 of the catalogue; the device reads its downloaded preview as 30 s long. */
    private static BMTrack track() throws Exception {
        BMTrack track = BMTrack.Companion.CreateDradenoTrack(new JSONObject()
                .put("track_id", "t1")
                .put("title", "Glass City")
                .put("artist_name", "Nova Lights")
                .put("preview_url", TestServers.dradeno.url("media/preview_a.m4a"))
                .put("thumbnail_url", TestServers.dradeno.url("media/cover_a.png")));
        String path = BMResourceManager.getInstance().getPath(track);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return track;
    }

    private BMEffectActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMEffectActivity.class)
                .putExtra(BMUIUtils.KEY_EXTRA_SELECT_TRACK, track());
        controller = Robolectric.buildActivity(BMEffectActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Opens the editor and waits until the trim screen has the track's file and beat data. */
    private BMEffectActivity openPrepared() throws Exception {
        open();
        waitFor(() -> BMGroovoData.getInstance().mAudioData != null && trim().getView().findViewById(R.id.toolbar_right_btn).isEnabled());
        return activity;
    }

    private BMTrimFragment trim() {
        return (BMTrimFragment) activity.getSupportFragmentManager().findFragmentById(R.id.effect_framelayout);
    }

    /** Half a second of frames. */
    private static void frames() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lets the main looper run frame by frame, and the background work run, until condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
    }

    private void confirmTrim() throws Exception {
        frames();
        trim().getView().findViewById(R.id.toolbar_right_btn).performClick();
        frames();
    }

    /** Opens the sticker picker and taps the first sticker of the given pack once it is ready. */
    private void addSticker(int pack) throws Exception {
        activity.findViewById(R.id.stikerBtn).performClick();
        waitFor(() -> recycler(R.id.stickerPackRecycleView) != null
                && recycler(R.id.stickerPackRecycleView).getChildCount() > pack);
        recycler(R.id.stickerPackRecycleView).getChildAt(pack).performClick();
        BMSticker first = BMStickerManager.getInstance().getStickerPack().get(pack).getStickers().get(0);
        waitFor(() -> recycler(R.id.stickerRecycleView) != null && recycler(R.id.stickerRecycleView).getChildCount() > 0
                && first.thumbnailStatus == BMSticker.BMStickerStatus.Ready);
        recycler(R.id.stickerRecycleView).getChildAt(0).performClick();
        frames();
    }

    private RecyclerView recycler(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void opensWithTrackAndTwoPhotosAndPreviewsThem() throws Exception {
        openPrepared();
        BMEditController editor = BMEditController.getInstance();
        assertSame(activity, editor.effectActivity);
        assertEquals(2, editor.getPlayList().size());
        assertEquals("t1", BMGroovoData.getInstance().audioTrack.getTrack_id());

        // The preview's surface starts playback under the trim screen; closing the trim screen
        // plays the photos again with the trimmed music.
        GLPreview preview = activity.findViewById(R.id.glPreview);
        preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        confirmTrim();
        assertTrue(BMGroovoData.getInstance().hasMusic());
        waitFor(() -> "1 / 2".contentEquals(((TextView) activity.findViewById(R.id.play_item_tv)).getText()));
        assertTrue(editor.getPlayer().isPlaying());
    }

    @Test
    public void picksFilterFromListAndBySwipe() throws Exception {
        openPrepared();
        confirmTrim();

        activity.findViewById(R.id.filterBtn).performClick();
        frames();
        RecyclerView strip = activity.findViewById(R.id.recycle_choose_filter);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        frames();

        BMVideoSourceItem item = BMEditController.getInstance().getPlayer().getCurrentItem();
        assertEquals(BMFilterManager.getInstance().getFilters().get(1), item.getEffect());
        TextView name = activity.findViewById(R.id.filter_name_tv);
        assertEquals(item.getEffect().name, name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_btn).getVisibility());

        // The check closes the strip; a swipe over the preview then steps to the next filter.
        activity.findViewById(R.id.check_btn).performClick();
        StickerOverlay overlay = activity.findViewById(R.id.stickerOverlay);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(2, item.getEffect().filterId);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.effect_framelayout));
    }

    @Test
    public void addsFreeStickerAndMovesIt() throws Exception {
        openPrepared();
        confirmTrim();

        addSticker(0);
        StickerOverlay overlay = activity.findViewById(R.id.stickerOverlay);
        assertEquals(1, overlay.getStickerCount());
        assertFalse(activity.mUsedPrmProduct_sticker);
        StickerView view = (StickerView) overlay.getChildAt(0);
        BMSticker sticker = view.sticker;
        assertEquals(1, BMEditController.getInstance().getPlayer().getCurrentItem().getStickerList().size());

        // Dragged by 40 px right and down, its stored centre follows.
        Rect rect = view.getImageRect();
        float x = rect.centerX(), y = rect.centerY(), cx = sticker.getCenterX();
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 40, y + 40, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + 40, y + 40, 0));

        assertEquals(cx + 40f / overlay.getWidth(), sticker.getCenterX(), 0.01f);
        assertEquals(1, overlay.getStickerCount());

        // A diagonal drag held past the long-tap time leaves no copy behind.
        rect = view.getImageRect();
        x = rect.centerX();
        y = rect.centerY();
        t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y - 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x + 20, y - 20, 0));
        assertEquals(1, overlay.getStickerCount());
    }

    @Test
    public void trimsTheTrackAfterItsTutorial() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(BMConstant.NAME_PREF_APP, Context.MODE_PRIVATE)
                .edit().putBoolean(BMConstant.KEY_IS_SEEN_TRIMTRACK_TUTO, false).commit();
        open();
        frames();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.effect_framelayout);
        assertTrue(top instanceof BMTutorialFragment);
        top.getView().findViewById(R.id.gotitBtn).performClick();

        waitFor(() -> BMGroovoData.getInstance().mAudioData != null && trim().getView().findViewById(R.id.toolbar_right_btn).isEnabled());
        confirmTrim();

        BMGroovoData data = BMGroovoData.getInstance();
        long length = data.getTotalDurationMs();
        assertEquals(data.mStartTime, data.getMusicSeekTimeMs());
        assertTrue(data.mStartTime + length <= 30000);
        assertEquals(length / 2, data.get(0).getDurationMs());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.effect_framelayout));
    }

    @Test
    public void freeUserWithPremiumStickerIsStoppedAtSave() throws Exception {
        openPrepared();
        confirmTrim();

        addSticker(1);
        StickerOverlay overlay = activity.findViewById(R.id.stickerOverlay);
        assertEquals(1, overlay.getStickerCount());
        assertTrue(activity.mUsedPrmProduct_sticker);

        // On the second item a free sticker goes in and is thrown in the trash; the first item
        // still holds the premium one.
        BMEditController.getInstance().getPlayer().stop();
        BMEditController.getInstance().getPlayer().play(1);
        waitFor(() -> overlay.getStickerCount() == 0);
        addSticker(0);
        assertEquals(1, overlay.getStickerCount());
        StickerView free = (StickerView) overlay.getChildAt(0);
        int[] from = new int[2], to = new int[2];
        overlay.getLocationOnScreen(from);
        from[0] += free.getImageRect().centerX();
        from[1] += free.getImageRect().centerY();
        View trash = activity.findViewById(R.id.trashcan_iv);
        trash.getLocationOnScreen(to);
        to[0] += trash.getWidth() / 2;
        to[1] += trash.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to[0], to[1], 0));
        assertEquals(0, overlay.getStickerCount());
        assertTrue(activity.mUsedPrmProduct_sticker);
        activity.findViewById(R.id.check_btn).performClick();

        activity.findViewById(R.id.toolbar_post_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.toolbar_premium_btn).getVisibility() == View.VISIBLE);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.loading_framelayout));

        // The premium button leads to the paywall.
        activity.findViewById(R.id.toolbar_premium_btn).performClick();
        assertEquals(BMPurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedVideoIsInSavedVideosAndOnTheServer() throws Exception {
        BMResult signUp = BMDradenoManager.getInstance().signUp("editor1", "editor1@example.com", "secret12");
        assertTrue(signUp.isSuccess());
        openPrepared();
        confirmTrim();

        // Post: the saving screen runs the render, which cannot run here and is reported as failed.
        activity.findViewById(R.id.toolbar_post_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.loading_framelayout) instanceof BMLoadingFragment);
        waitFor(() -> activity.getString(R.string.FAILED_TO_EXPORT).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.loading_framelayout) == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_post_btn).getVisibility());

        // What follows a finished render: the video file where it was written, added to the saved
        // videos and uploaded; then the editor's completion.
        BMGroovoVideo video = BMGroovoVideo.createNewGroovo();
        try (InputStream in = DradenoStubServer.class.getResourceAsStream("/stubserver/media/feed_a.mp4")) {
            Files.copy(in, new File(video.getInternalVideoPath()).toPath());
        }
        BMGroovoVideoManager.getInstance().addPublicVideo(video);
        activity.onCompleted();

        assertSame(video, BMGroovoVideoManager.getInstance().getPublicGroovoVideos().get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_ly).getVisibility());
        // A free user gets the interstitial first; the stand-in serves none, which closes the editor.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        waitFor(() -> video.uploadStatus == BMGroovoVideo.BMGroovoVideoUploadStatus.Uploaded);
        BMResult<BMGroovoVideo> feeds = BMDradenoManager.getInstance().getFeeds(BMAppManager.getInstance().getProfile(), null, 30);
        assertEquals(video.feed_id, feeds.datas.get(0).feed_id);
        assertNotNull(video.feed_url);
    }
}
