/*
 * Checks a video's reactions screen in Robolectric against servers started once for the class. The
 * data is built through BMDradenoManager and helpers from BMDetailArtistActivityTest: kira posts a
 * video, thirty fresh fans and then leon reshare it, and leon likes it. kira then signs in again
 * and reaches the reactions screen from the video's detail screen. The same list is used to follow
 * and unfollow leon with the star, and then to check that it loads one more page and stops.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.glassCity;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.idle;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.post;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.signUp;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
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
 * A video's reactions against the replacement server: its counts, who reshared and liked it, and
 * the star that follows (and again unfollows) one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class BMReactsActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    @Test
    public void countsAndResharersAreShownAndTheStarFollows() throws Exception {
        signUp("kira");
        BMGroovoVideo post = post(glassCity());
        // More reactions than one page of 30.
        for (int i = 0; i < 30; i++) {
            signUp("fan" + i);
            BMDradenoManager.getInstance().reshareFeed(post);
        }
        signUp("leon");
        BMDradenoManager.getInstance().likeFeed(post, true);
        BMDradenoManager.getInstance().reshareFeed(post);
        // kira is the poster, and signing back in as kira makes the reactions screen show the
        // poster's view.
        BMDradenoManager.getInstance().signIn("kira", "secret12");

        // The poster opens the video and its reactions.
        BMNotiDetailActivity noti = BMNotiDetailActivityTest.open(post);
        // The reactions button only records an intent, and the screen is built from it next.
        noti.findViewById(R.id.reactsBtn).performClick();
        Intent reactsIntent = shadowOf(noti).getNextStartedActivity();
        BMReactsActivity reacts = Robolectric.buildActivity(BMReactsActivity.class, reactsIntent).setup().get();
        RecyclerView list = reacts.findViewById(R.id.reshareListRecycleView);
        // Waiting for position 1 instead of 0 makes sure more than the first row has been bound.
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);

        // 31 is the 30 fans plus leon; the single like is leon's.
        assertEquals("31", text(reacts.getWindow().getDecorView(), R.id.reshares_tv));
        assertEquals("1", text(reacts.getWindow().getDecorView(), R.id.likes_tv));
        View reshared = list.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 is leon's reshare, the last one made, and its second name is kira, whose
        // video it is.
        assertEquals("leon", text(reshared, R.id.reshare_name_tv));
        assertEquals("kira", text(reshared, R.id.reshare_by_name_tv));

        View star = reshared.findViewById(R.id.starred_btn);
        star.performClick();
        // Waiting for the selected state puts the starred-list check after the follow has gone
        // through.
        waitUntil(star::isSelected);
        assertEquals("leon", BMDradenoManager.getInstance().getStarredProfiles(null, 50).datas.get(0).name);
        star.performClick();
        waitUntil(() -> !star.isSelected());
        assertTrue(BMDradenoManager.getInstance().getStarredProfiles(null, 50).datas.isEmpty());

        // Scrolled to its end, the list loads the next page once.
        assertEquals(30, list.getAdapter().getItemCount());
        // Scrolling far past the end triggers the next page load.
        list.smoothScrollBy(0, 100000);
        // The adapter holds 32 items once the second page is in.
        waitUntil(() -> list.getAdapter().getItemCount() == 32);
        // At the end of the last page nothing more is asked for.
        list.smoothScrollBy(0, 100000);
        // Idling, a one-second sleep and idling again give any extra load that was started time to
        // return and be bound before the count is read.
        idle(1000);
        Thread.sleep(1000);
        idle(100);
        assertEquals(32, list.getAdapter().getItemCount());
    }
}
