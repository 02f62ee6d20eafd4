/*
 * Opens one video in the notification detail screen against the test server and drives it by
 * touch. build puts the video in the intent and sets the screen up. open also waits for the
 * more-option button and idles past the click guard. doubleTap sends two quick taps, and toastBar
 * finds the newest visible toast bar in the view tree. The tests cover four cases: a follower's
 * like and reshare reaching the poster's notifications, a tap muting, the track-bar and
 * more-option menus, and a feed with no profile or totals. A last test covers loads that finish
 * only after the screen paused or closed.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.glassCity;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.idle;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.post;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.signUp;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.tap;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMNotificationInfo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.TestServers;

/**
 * One video opened from a notification, against the replacement server: a follower likes and
 * reshares a post and its poster is told; a tap mutes; the track bar stars the track or starts a
 * groovo with it; the more-option menu reports the video.
 */
@RunWith(RobolectricTestRunner.class)
public class BMNotiDetailActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    private static ActivityController<BMNotiDetailActivity> build(BMGroovoVideo video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMNotiDetailActivity.class);
        // The video travels as the screen's notification-detail extra, which the screen reads on
        // create.
        intent.putExtra(BMUIUtils.KEY_EXTRA_NOTI_DEATIL_DATA, video);
        return Robolectric.buildActivity(BMNotiDetailActivity.class, intent).setup();
    }

    static BMNotiDetailActivity open(BMGroovoVideo video) throws InterruptedException {
        BMNotiDetailActivity noti = build(video).get();
        // The more-option button turning visible is used here as the sign that the feed has
        // loaded.
        waitUntil(() -> noti.findViewById(R.id.moreoption_btn).getVisibility() == View.VISIBLE);
        // Past the quick-click guard of the buttons.
        idle(1000);
        return noti;
    }

    private static void doubleTap(View view) {
        // Sends two down/up pairs 150 ms apart at the view's center, each up 50 ms after its down,
        // dispatched straight to the view.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the latest toast bar shown on the screen (each bar is added on top). */
    static String toastBar(View view) {
        // Walks the tree depth-first; a later match in child order replaces an earlier one, so the
        // last-added visible bar wins, and null comes back if none shows.
        String text = null;
        if (view.getId() == R.id.toastbar_tv && view.isShown()) {
            text = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = toastBar(((ViewGroup) view).getChildAt(i));
                text = child != null ? child : text;
            }
        }
        return text;
    }

    @Test
    public void followerLikesAndResharesAPostAndThePosterIsTold() throws Exception {
        BMProfile hana = signUp("hana");
        BMGroovoVideo post = post(glassCity());
        signUp("ivo");
        // Bookmarking the poster's profile makes the second user a follower before the video is
        // opened.
        assertTrue(BMDradenoManager.getInstance().setBookmarkProfile(true, hana));
        BMNotiDetailActivity noti = open(post);
        assertEquals("hana", text(noti.getWindow().getDecorView(), R.id.username_tv));

        // The double tap likes the video, and the reshare button reshares it.
        doubleTap(noti.findViewById(R.id.detail_layout));
        noti.findViewById(R.id.reshareBtn).performClick();

        // Both actions reach the server asynchronously, so the feed info is polled until it shows
        // liked and exactly one reshare.
        waitUntil(() -> {
            BMGroovoVideo seen = BMDradenoManager.getInstance().getFeedInfo(post).data;
            return seen.liked && seen.total.reshare_count == 1;
        });
        // Signs back in as the poster to read the notifications sent to that account.
        BMDradenoManager.getInstance().signIn("hana", "secret12");
        List<String> told = new ArrayList<>();
        for (BMNotificationInfo note : BMDradenoManager.getInstance().getNotifications(50, null).datas) {
            told.add(note.content.message);
        }
        // The list of messages is the failure message, so a mismatch shows what actually arrived.
        assertTrue(told.toString(), told.contains("ivo liked your groovo."));
        assertTrue(told.toString(), told.contains("ivo reshared your groovo."));
    }

    @Test
    public void aTapMutesTheVideo() throws Exception {
        // Mute starts off, so a single tap is expected to turn it on.
        BMAppManager.getInstance().setMuteFlag(false);
        BMNotiDetailActivity noti = open(BMDradenoManager.getInstance().getFeaturedGroovo(1, null).datas.get(0));

        tap(noti.findViewById(R.id.detail_layout));
        // Idles a second of looper time before checking, so any delayed handling of the tap has
        // run.
        idle(1000);

        // Mute is checked three ways: the stored flag, the icon drawable and a player volume of 0.
        assertTrue(BMAppManager.getInstance().getMuteFlag());
        assertEquals(R.drawable.mute_toast, shadowOf(noti.findViewById(R.id.mute_icon_iv).getBackground()).getCreatedFromResId());
        assertEquals(0f, ReflectionHelpers.<SimpleExoPlayer>getField(noti, "mPlayer").getVolume(), 0f);
    }

    @Test
    public void trackBarStarsTheTrackOrCreatesWithItAndTheVideoIsReported() throws Exception {
        signUp("jade");
        // The first featured video is expected to carry this track, so its id is used for the
        // starred and create checks.
        BMTrack track = glassCity();
        BMNotiDetailActivity noti = open(BMDradenoManager.getInstance().getFeaturedGroovo(1, null).datas.get(0));

        noti.findViewById(R.id.music_ly).performClick();
        // Item 0 of the track menu stars the track, and the test waits for its confirmation toast
        // bar.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> noti.getString(R.string.STARRED_YOU_CAN).equals(toastBar(noti.getWindow().getDecorView())));
        assertEquals(track.getTrack_id(), BMDradenoManager.getInstance().getStarredTrack(null, 50).datas.get(0).getTrack_id());

        noti.findViewById(R.id.music_ly).performClick();
        // Item 1 of the same menu starts the mood home screen with the track.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent create = shadowOf(noti).getNextStartedActivity();
        assertEquals(BMMatchYourMoodActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(track.getTrack_id(), ((BMTrack) create.getSerializableExtra(BMUIUtils.KEY_EXTRA_MATCH_YOUR_MOOD_TRACK)).getTrack_id());

        noti.findViewById(R.id.moreoption_btn).performClick();
        // Item 0 of the more-option menu reports the video, and its toast bar shows without
        // waiting.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(noti.getString(R.string.REPORT_SUBMITTED_GROOVO), toastBar(noti.getWindow().getDecorView()));
    }

    @Test
    public void aFeedWithoutProfileOrTotalsIsStillLikedAndReshared() throws Exception {
        signUp("kim");
        BMNotiDetailActivity noti = open(BMDradenoManager.getInstance().getFeaturedGroovo(1, null).datas.get(0));
        // The feed held by the screen loses its profile and totals, so the like and reshare run on
        // those null fields.
        BMGroovoVideo shown = ReflectionHelpers.getField(noti, "mGroovoVideoData");
        shown.profile = null;
        shown.total = null;

        doubleTap(noti.findViewById(R.id.detail_layout));
        noti.findViewById(R.id.reshareBtn).performClick();

        // The like is applied locally at once, and the reshare still ends with its success toast.
        assertTrue(shown.liked);
        // A missing profile leaves the username empty.
        assertEquals("", text(noti.getWindow().getDecorView(), R.id.username_tv));
        waitUntil(() -> noti.getString(R.string.SUCCESSFULLY_RESHARED_TO).equals(toastBar(noti.getWindow().getDecorView())));
    }

    @Test
    public void aFeedThatLoadsAfterTheScreenPausedOrClosedPlaysNothing() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // Background tasks are collected in a list instead of run, so both screens change state
        // before any load finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        BMGroovoVideo video = BMDradenoManager.getInstance().getFeaturedGroovo(1, null).datas.get(0);
        ActivityController<BMNotiDetailActivity> paused = build(video).pause();
        // One screen is only paused and the other destroyed before either load runs.
        ActivityController<BMNotiDetailActivity> closed = build(video).pause().stop().destroy();

        // Running the queued loads now delivers their results to screens that are already paused
        // or destroyed.
        loads.forEach(Runnable::run);
        waitUntil(() -> ReflectionHelpers.getField(closed.get(), "mGroovoVideoData") != null
                && ReflectionHelpers.getField(paused.get(), "mPlayer") != null);

        // The destroyed screen stores the feed but never creates a player; the paused one has a
        // player that stays stopped until resume.
        assertNull(ReflectionHelpers.getField(closed.get(), "mPlayer"));
        SimpleExoPlayer player = ReflectionHelpers.getField(paused.get(), "mPlayer");
        assertFalse(ReflectionHelpers.<Boolean>getField(player, "playWhenReady"));
        paused.resume();
        assertTrue(ReflectionHelpers.<Boolean>getField(player, "playWhenReady"));
    }
}
