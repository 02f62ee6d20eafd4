/*
 * A Robolectric test walks the artist-videos flow against the local stub servers. It finds an
 * artist through the manager's profile search, opens the profile screen and follows the header's
 * videos entry to the user-videos screen. From there it switches to the per-track tab and opens
 * the first track's grid and then its first video. After each click it reads the Intent that the
 * current activity tried to start from that activity's shadow, and builds the next screen from it
 * by hand. The servers start once before the class's tests and stop after them.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static com.dradeno.groovo.ui.BMProfileActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubserver.TestServers;

/**
 * An artist's user-made videos against the replacement server: all of them, then per track, a
 * track's videos and one of them opening in the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class BMUserVideosActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        // Sets dradeno.api.url and apple.music.api.url to the stub servers' addresses, so it has
        // to run before any test makes a request.
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        // Clears both properties so that later test classes do not keep this class's server
        // addresses.
        TestServers.stop();
    }

    @Test
    public void artistVideosPerTrackOpenInThePager() throws InterruptedException {
        // The first search hit is taken as the artist; an empty result throws here, before any
        // screen is opened.
        BMProfile artist = BMDradenoManager.getInstance().searchProfile("novalights", 10, null).datas.get(0);
        // The entry in the header of the artist's profile.
        BMProfileActivity profile = BMProfileActivityTest.openProfile(artist);
        row(profile.findViewById(R.id.profileRecycleView), 0).findViewById(R.id.user_vids_ly).performClick();
        // Robolectric only records the Intent a click starts, so the next activity is built from
        // it by hand.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        BMUserVideosActivity videos = Robolectric.buildActivity(BMUserVideosActivity.class, intent).setup().get();
        RecyclerView all = videos.findViewById(R.id.uservideos_all__RecycleView);
        // The list fills from the stub server after setup, so the test polls until all three
        // videos are in.
        waitUntil(() -> all.getAdapter().getItemCount() == 3);

        ((TabLayout) videos.findViewById(R.id.uservideos_tabs)).getTabAt(1).select();
        // The per-track list exists only after the selected tab's page has been created, so the
        // test waits for the view itself.
        waitUntil(() -> videos.findViewById(R.id.pertrack_recycleView) != null);
        View track = row(videos.findViewById(R.id.pertrack_recycleView), 0);
        assertEquals("Glass City", text(track, R.id.pertrack_title));
        // The count shown for the track, 2, matches the two items the track's grid holds below.
        assertEquals("2", text(track, R.id.pertrack_tv));
        track.performClick();

        Intent perTrackIntent = shadowOf(videos).getNextStartedActivity();
        BMPerTrackVideosActivity perTrack = Robolectric.buildActivity(BMPerTrackVideosActivity.class, perTrackIntent).setup().get();
        RecyclerView grid = perTrack.findViewById(R.id.pertrack_videos_recycleView);
        row(grid, 0).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        Intent opened = shadowOf(perTrack).getNextStartedActivity();
        // A missing extra reads as 0 and fails, so this check also proves the pager got a view
        // type.
        assertEquals(18, opened.getIntExtra("KEY_EXTRA_DETAIL_VIEWTYPE", 0));
        assertEquals("Glass City", ((BMTrack) opened.getSerializableExtra("KEY_EXTRA_TRACK_DATA")).getTitle());
    }
}
