/*
 * Drives the notification list in Robolectric against the servers that TestServers starts once for
 * the class. Each test first acts through the BMDradenoManager singleton, signing up a fresh
 * account that follows a user found by search. The first test then likes that user's video and
 * signs in as the user before building the list, so the list belongs to the person notified. The
 * second test builds the list while signed out and signs in on another thread, so the open screen
 * has to load the new user's notifications by itself.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static com.dradeno.groovo.ui.BMProfileActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubserver.TestServers;

/**
 * The notification list against the replacement server, with two accounts: one follows the other
 * and likes their video, and the other sees both and opens the follower's profile and the video.
 */
@RunWith(RobolectricTestRunner.class)
public class BMNotificationActivityTest {
    /**
     * Runs once before both tests, so they share one server until stopServer runs after the last
     * one.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    @Test
    public void followedUserOpensTheFollowerAndTheLikedVideo() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        manager.signUp("dan", "dan@example.com", "secret12");
        // get(0) assumes the first search hit is jun, and it throws if the search finds nobody.
        BMProfile jun = manager.searchProfile("jun", 10, null).datas.get(0);
        // Following jun as dan is what later gives jun the "started following you" row.
        manager.setBookmarkProfile(true, jun);
        // Liking jun's first video adds a second notification, which the test expects at position
        // 0, above the follow at position 1.
        BMGroovoVideo junsVideo = manager.getFeeds(jun, null, 10).datas.get(0);
        manager.likeFeed(junsVideo, true);
        // Switching the session to jun makes the list built next show jun's notifications rather
        // than dan's.
        manager.signIn("jun", "jun12345");

        // setup() takes the activity through create, start and resume, so the list's first load
        // starts here.
        BMNotificationActivity notifications = Robolectric.buildActivity(BMNotificationActivity.class).setup().get();
        RecyclerView list = notifications.findViewById(R.id.notiRecycleView);
        // row blocks until the view holder for the position exists, so both lookups wait for the
        // server's answer to be bound.
        View liked = row(list, 0);
        View followed = row(list, 1);
        assertTrue(text(followed, R.id.content_tv).startsWith("dan started following you."));

        // The left avatar of a follow row opens the follower's profile; Robolectric only records
        // the intent, so the test builds that activity from it.
        followed.findViewById(R.id.left_icon_iv).performClick();
        Intent profileIntent = shadowOf(notifications).getNextStartedActivity();
        BMProfileActivity profile = Robolectric.buildActivity(BMProfileActivity.class, profileIntent).setup().get();
        // The title reads dan, which shows the intent carried the follower and not the signed-in
        // user.
        assertEquals("dan", text(profile.getWindow().getDecorView(), R.id.toolbar_title_text));

        // The right thumbnail of the like row opens the liked video in the detail screen.
        liked.findViewById(R.id.right_icon_iv).performClick();
        Intent feedIntent = shadowOf(notifications).getNextStartedActivity();
        assertEquals(BMNotiDetailActivity.class.getName(), feedIntent.getComponent().getClassName());
        BMNotiDetailActivity detail = Robolectric.buildActivity(BMNotiDetailActivity.class, feedIntent).setup().get();
        // The detail screen is built from the recorded intent, and the test waits until its
        // more-options button is visible.
        waitUntil(() -> detail.findViewById(R.id.moreoption_btn).getVisibility() == View.VISIBLE);
        // The extra key is read with its spelling as written, because it has to match the key the
        // notification screen stores the video under.
        assertEquals(junsVideo.reshare_id, ((BMGroovoVideo) feedIntent.getParcelableExtra("KEY_EXTRA_NOTI_DEATIL_DATA")).reshare_id);
    }

    @Test
    public void signingInWhileTheListIsOpenLoadsThatUsersNotifications() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        manager.signUp("fay", "fay@example.com", "secret12");
        manager.setBookmarkProfile(true, manager.searchProfile("mika", 10, null).datas.get(0));
        // After fay follows mika, signing out opens the list with nobody signed in.
        BMAppManager.getInstance().signOut();
        BMNotificationActivity notifications = Robolectric.buildActivity(BMNotificationActivity.class).setup().get();

        // The sign-in screen signs in on a worker thread.
        Thread signIn = new Thread(() -> manager.signIn("mika", "mika1234"));
        // join makes sure the sign-in has finished before any row is looked up; the activity is
        // not rebuilt, so the list itself must react to it.
        signIn.start();
        signIn.join();

        // row waits for position 0 to be bound, which gives the open list time to load mika's
        // notifications.
        View row = row(notifications.findViewById(R.id.notiRecycleView), 0);
        assertTrue(text(row, R.id.content_tv).startsWith("fay started following you."));
    }
}
