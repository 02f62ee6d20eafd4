/*
 * Tests of the full-screen detail pager under Robolectric, with the stub server running for the
 * whole class. The helpers sign users up, post or save local videos, build the launch intent and
 * drive touches and the main looper by hand. Each test builds the activity from a view type, a
 * video list and an after cursor. It then checks the page shown, the adapter count or what the
 * activity starts. The managers are singletons, so who is signed in, the mute flag and saved
 * videos carry from call to call.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.ui.fragment.BMDetailViewFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.DradenoStubServer;
import stubserver.TestServers;

/**
 * The full-screen pager against the replacement server, for the view types its callers start it
 * with: a followed user's post in the home feed, paging on at the end, mute across pages, a
 * deleted feed from a notification, a track's highlighted videos and one's own saved videos.
 */
@RunWith(RobolectricTestRunner.class)
public class BMDetailArtistActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        // Started once before any test, because every helper and test below reaches the server
        // through the managers.
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    static BMProfile signUp(String name) {
        BMResult<BMProfile> result = BMDradenoManager.getInstance().signUp(name, name + "@example.com", "secret12");
        assertTrue(result.isSuccess());
        return result.data;
    }

    /** The seed track "Glass City" (t1), the track of the first featured video. */
    static BMTrack glassCity() {
        // Asks for a featured page of size 1 with no cursor and takes the track of its only video.
        return BMDradenoManager.getInstance().getFeaturedGroovo(1, null).datas.get(0).track;
    }

    /** A video made on this phone: its file where the editor writes it, not yet uploaded. */
    static BMGroovoVideo madeHere(BMTrack track) throws IOException {
        // The new video only supplies the path the editor would write to. The bundled clip is
        // copied there, and Files.copy throws if that file already exists.
        BMGroovoVideo video = BMGroovoVideo.createNewGroovo();
        video.track = track;
        try (InputStream in = DradenoStubServer.class.getResourceAsStream("/stubserver/media/feed_a.mp4")) {
            Files.copy(in, new File(video.getInternalVideoPath()).toPath());
        }
        return video;
    }

    /** The signed-in user posts a video with the track, as the editor's upload does. */
    static BMGroovoVideo post(BMTrack track) throws IOException {
        BMGroovoVideo video = madeHere(track);
        assertTrue(BMGroovoVideoManager.getInstance().uploadGroovoVideo(video));
        return video;
    }

    /**
     * The view type picks which list the activity pages through: 20 home feed, 18 per track, 11
     * featured, 21 notification, 22 highlights, 12 saved. The after cursor is what the activity
     * passes on to fetch the next page, and may be null.
     */
    static Intent pager(int viewType, ArrayList<BMGroovoVideo> list, String after) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMDetailArtistActivity.class);
        intent.putExtra(BMUIUtils.KEY_EXTRA_DETAIL_VIEWTYPE, viewType);
        intent.putParcelableArrayListExtra(BMUIUtils.KEY_EXTRA_GROOVO_LIST, list);
        intent.putExtra(BMUIUtils.KEY_EXTRA_DETAIL_LIST_AFTER, after);
        return intent;
    }

    static void idle(long millis) {
        // Moves the paused main-looper clock forward and runs every task that falls due in that
        // time, such as delayed tap confirmations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger tap in the middle of the view; a single tap is confirmed once the double-tap time is over. */
    static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, a short press. Callers idle for a second afterwards so the
        // double-tap wait runs out and the single tap is delivered.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger dragged from right to left across the pager, then the frames of its settling. */
    static void swipeLeft(ViewPager pager) {
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // With a 1080 px wide pager the finger starts at 972 px and moves 108 px per step. After
        // eight steps in 90 ms it ends at 108 px, fast and far enough to turn the page.
        float step = pager.getWidth() * 0.1f;
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, x - 8 * step, y, 0));
        // Sixty 16 ms frames, close to one second. computeScroll is called by hand on each one so
        // the pager's scroller advances and settles on the new page.
        for (int i = 0; i < 60; i++) {
            idle(16);
            pager.computeScroll();
        }
    }

    /** The page the user sees. */
    static BMDetailViewFragment shown(BMDetailArtistActivity detail) {
        // Only the current page's fragment carries a true user-visible hint. Stale fragments of
        // pages left behind are skipped.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BMDetailViewFragment && fragment.getUserVisibleHint()) {
                return (BMDetailViewFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    static int resourceOf(ImageView view) {
        // Reads the resource id the drawable was inflated from, so the test can compare icons
        // without comparing bitmaps.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeFeedShowsThePostOfAFollowedUser() throws IOException {
        signUp("dawn");
        BMGroovoVideo post = post(glassCity());
        BMProfile dawn = BMAppManager.getInstance().getProfile();
        signUp("eli");
        // Eli follows dawn, so dawn's post is eligible for eli's home feed.
        assertTrue(BMDradenoManager.getInstance().setBookmarkProfile(true, dawn));

        BMResult<BMGroovoVideo> home = BMDradenoManager.getInstance().getHomeFeedGroovos(30, null);
        BMDetailArtistActivity detail = Robolectric.buildActivity(BMDetailArtistActivity.class,
                pager(20, home.datas, home.after)).setup().get();

        assertEquals(post.feed_id, shown(detail).mGroovoVideo.feed_id);
        assertEquals("dawn", shown(detail).mGroovoVideo.profile.name);
    }

    /** The per-track pager on the first two posts of "Glass City", after the named new user posted one. */
    static BMDetailArtistActivity perTrackPager(String name) throws IOException {
        signUp(name);
        post(glassCity());
        // A page size of 2 leaves the pager holding only part of the track's videos. Its cursor is
        // what the end-of-list load continues from.
        BMResult<BMGroovoVideo> first = BMDradenoManager.getInstance().getAllFeedByTrack(glassCity(), 2, null);
        Intent intent = pager(18, first.datas, first.after);
        intent.putExtra(BMUIUtils.KEY_EXTRA_TRACK_DATA, glassCity());
        return Robolectric.buildActivity(BMDetailArtistActivity.class, intent).setup().get();
    }

    @Test
    public void perTrackPagerLoadsTheTracksNextPageAtItsEnd() throws Exception {
        BMDetailArtistActivity detail = perTrackPager("fern");
        ViewPager pager = detail.findViewById(R.id.pager);

        swipeLeft(pager);

        assertEquals(1, pager.getCurrentItem());
        // The full list, fetched with a page size of 30, is the count the pager should reach once
        // the next page is appended.
        int all = BMDradenoManager.getInstance().getAllFeedByTrack(glassCity(), 30, null).datas.size();
        waitUntil(() -> pager.getAdapter().getCount() == all);
        // More than two videos must exist, or the count above would pass without any page being
        // loaded.
        assertTrue(all > 2);
    }

    @Test
    public void aSecondLoadAtTheEndWhileOneRunsAddsNoPageTwice() throws Exception {
        BMDetailArtistActivity detail = perTrackPager("luca");
        ViewPager pager = detail.findViewById(R.id.pager);

        // The second call comes while the first load is still running. The test shows that it adds
        // no page twice.
        detail.onLoadMore();
        detail.onLoadMore();

        int all = BMDradenoManager.getInstance().getAllFeedByTrack(glassCity(), 30, null).datas.size();
        waitUntil(() -> pager.getAdapter().getCount() >= all);
        // The sleep gives any second background load time to finish, and the idle then delivers
        // its result. A duplicate append would show up as a count above all.
        Thread.sleep(500);
        idle(1000);
        assertEquals(all, pager.getAdapter().getCount());
    }

    @Test
    public void muteHoldsAcrossPagesAndATapTogglesTheTrackBar() {
        // The mute flag lives in a singleton, so it is reset to unmuted rather than depending on
        // earlier tests.
        BMAppManager.getInstance().setMuteFlag(false);
        BMResult<BMGroovoVideo> featured = BMDradenoManager.getInstance().getFeaturedGroovo(30, null);
        BMDetailArtistActivity detail = Robolectric.buildActivity(BMDetailArtistActivity.class,
                pager(11, featured.datas, featured.after)).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);

        tap(pager);
        idle(1000);
        View page = shown(detail).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.album_ly).getVisibility());
        page.findViewById(R.id.mute_iv).performClick();
        assertTrue(BMAppManager.getInstance().getMuteFlag());

        swipeLeft(pager);
        // Each page reached by swiping must already show the mute icon, taken from the shared
        // flag.
        assertEquals(R.drawable.mute, resourceOf(shown(detail).getView().findViewById(R.id.mute_iv)));
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.mute, resourceOf(shown(detail).getView().findViewById(R.id.mute_iv)));

        // The first page is gone by now; the tap still reaches the page shown.
        tap(pager);
        idle(1000);
        assertEquals(View.GONE, shown(detail).getView().findViewById(R.id.album_ly).getVisibility());
    }

    @Test
    public void deletedFeedFromANotificationShowsAsDeleted() throws InterruptedException {
        signUp("gus");
        // Gus reshares the first featured video and deletes the reshare, so the list passed below
        // holds a feed the server no longer has.
        BMGroovoVideo reshare = BMDradenoManager.getInstance().reshareFeed(BMDradenoManager.getInstance().getFeaturedGroovo(1, null).datas.get(0));
        assertTrue(BMDradenoManager.getInstance().deleteFeed(reshare));

        BMDetailArtistActivity detail = Robolectric.buildActivity(BMDetailArtistActivity.class,
                pager(21, new ArrayList<>(Arrays.asList(reshare)), null)).setup().get();

        ImageView error = detail.findViewById(R.id.errorview);
        // The deleted state is found by the activity in the background, so the test waits for the
        // error view rather than checking right away.
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.deleted_groovo, shadowOf(error.getBackground()).getCreatedFromResId());
    }

    @Test
    public void highlightedVideosOfATrackAreLoaded() throws InterruptedException {
        // No list is passed. The activity fetches the highlighted videos itself from the track
        // extra.
        Intent intent = pager(22, null, null);
        intent.putExtra(BMUIUtils.KEY_EXTRA_DETAIL_HILIGHT_TRACK, glassCity());
        BMDetailArtistActivity detail = Robolectric.buildActivity(BMDetailArtistActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);

        waitUntil(() -> pager.getAdapter().getCount() == 1);
        assertTrue(shown(detail).mGroovoVideo.is_artist_highlighted);

        // A tap shows the track and where to listen to it.
        tap(pager);
        idle(1000);
        // The title bar joins track title and artist name with " - ".
        assertEquals("Glass City - Nova Lights", text(detail.findViewById(R.id.detail_focus_layout), R.id.trac_title_tv));
        detail.findViewById(R.id.soundcloud_btn).performClick();
        // The store button opens the settings web view with value 20 in its
        // KEY_EXTRA_SETTINGS_WEBVIEW extra.
        assertEquals(20, shadowOf(detail).getNextStartedActivity().getIntExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 0));
    }

    @Test
    public void ownSavedVideoIsSharedAndDeleted() throws IOException {
        // Both videos exist only on the device. Saving them as public videos is what the
        // saved-videos pager lists.
        BMGroovoVideo first = madeHere(glassCity());
        BMGroovoVideo second = madeHere(glassCity());
        ArrayList<BMGroovoVideo> saved = new ArrayList<>(Arrays.asList(first, second));
        BMGroovoVideoManager.getInstance().savePublicGroovoVideos(saved);
        BMDetailArtistActivity detail = Robolectric.buildActivity(BMDetailArtistActivity.class,
                pager(12, saved, null)).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        tap(pager);
        idle(1000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_ly).getVisibility());

        detail.findViewById(R.id.delete_btn).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The deletion takes effect in three places: the pager drops a page, the file is removed,
        // and reloading the saved list from storage leaves the second video first.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(new File(first.getInternalVideoPath()).exists());
        BMGroovoVideoManager.getInstance().loadPublicGroovoVideos();
        assertEquals(second.feed_id, BMGroovoVideoManager.getInstance().getPublicGroovoVideos().get(0).feed_id);
        idle(1000);
        // Sharing now acts on the remaining page, so the share screen receives the second video.
        detail.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(BMShareFeedActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(second.feed_id, ((BMGroovoVideo) share.getParcelableExtra(BMUIUtils.KEY_EXTRA_SHARE_FEED_DATA)).feed_id);
    }
}
