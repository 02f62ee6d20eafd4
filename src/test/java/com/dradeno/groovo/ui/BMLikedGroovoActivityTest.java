/*
 * Checks the liked-videos screen against the test server. A new user likes the first featured
 * video through the manager. A screen built after that must list exactly that one video, and a tap
 * on its row must start the full-screen pager with it. The server is started once for the class,
 * so the like and the list share the same server state.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static com.dradeno.groovo.ui.BMProfileActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
 * "Groovos you've liked" against the replacement server: a liked video is listed and opens in the
 * full-screen pager.
 */
@RunWith(RobolectricTestRunner.class)
public class BMLikedGroovoActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    @Test
    public void likedVideoIsListedAndOpens() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        manager.signUp("gus", "gus@example.com", "secret12");
        // Uses the first entry of the first featured answer as the video to like.
        BMGroovoVideo video = manager.getFeaturedGroovo(1, null).datas.get(0);
        manager.likeFeed(video, true);

        BMLikedGroovoActivity liked = Robolectric.buildActivity(BMLikedGroovoActivity.class).setup().get();
        RecyclerView grid = liked.findViewById(R.id.likedRecycleView);
        // The row is clicked before the count is checked; the shadow keeps the started intent
        // until it is taken below.
        row(grid, 0).performClick();

        assertEquals(1, grid.getAdapter().getItemCount());
        Intent opened = shadowOf(liked).getNextStartedActivity();
        // The pager is expected to receive view type 17 through this extra.
        assertEquals(17, opened.getIntExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 0));
        // The video is matched by reshare_id rather than by object identity.
        assertEquals(video.reshare_id, opened.<BMGroovoVideo>getParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST").get(0).reshare_id);
    }
}
