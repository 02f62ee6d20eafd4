/*
 * Checks the starred tracks screen in Robolectric against servers started once for the class. The
 * test signs up a fresh account and stars the first track of the first browse category through
 * BMDradenoManager. It then sets Robolectric's media player to report a length for any source, so
 * that a preview can advance. The screen must list the track, play its preview with a progress
 * ring, and unstar it from its star button.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.List;

import stubserver.TestServers;

/**
 * "Tracks you've starred" against the replacement server: a starred track is listed, its preview
 * plays with progress, and its star button unstars it.
 */
@RunWith(RobolectricTestRunner.class)
public class BMStarredTrackActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void starredTrackIsListedPlaysAndUnstars() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        manager.signUp("starfan", "starfan@example.com", "secret12");
        // The browse data is a map, and the test casts its "browse" entry to a list of categories;
        // that cast is why the unchecked warning is suppressed.
        BMBrowse chill = ((List<BMBrowse>) manager.getBrowseTracksInfo().data.get("browse")).get(0);
        BMTrack track = manager.getBrowseDetail(chill).datas.get(0);
        // setBookmarkTrack reports success, so a failed star stops the test here and not later at
        // an empty list.
        assertTrue(manager.setBookmarkTrack(true, track));
        // Every preview is a 30 s song to the stand-in player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));

        BMStarredTrackActivity starred = Robolectric.buildActivity(BMStarredTrackActivity.class).setup().get();
        RecyclerView list = starred.findViewById(R.id.starredRecycleView);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row must show the same title that the browse detail returned.
        assertEquals(track.getTitle(), text(row, R.id.starred_track_title));

        row.findViewById(R.id.starred_track_ly).performClick();
        ProgressBar ring = row.findViewById(R.id.progressbar_circle);
        // Progress above zero shows the preview started and is reporting to the ring.
        waitUntil(() -> ring.getProgress() > 0);

        View star = row.findViewById(R.id.starred_btn);
        star.performClick();
        // The star keeps its starred flag as a Boolean tag, which turns false once the unstar is
        // applied.
        waitUntil(() -> !(Boolean) star.getTag());
        // An empty starred list from the server confirms the unstar was sent and not only shown.
        assertTrue(manager.getStarredTrack(null, 50).datas.isEmpty());
    }
}
