/*
 * Exercises the background-track picker against the test servers and holds helpers shared by other
 * screen tests. waitUntil polls the main looper, text reads a TextView under a parent, and
 * fragmentView waits for a fragment tagged with its class name. One test picks a track from a
 * category and feeds the picker's result back to the home screen. Two tests drive the search
 * fragment to its next page and to its empty state. The last checks that a bookmarked track in the
 * collected row still plays after the search fragment is closed.
 */
package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.ui.fragment.BMBrowseTrackListFragment;
import com.dradeno.groovo.ui.fragment.BMSearchTrackFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TestServers;

/**
 * The background-track picker against the replacement servers: a category's track back to the
 * home screen, and the catalogue search with its next page and its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class BMMoreTrackActivityTest {
    @BeforeClass
    public static void startServers() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServers() {
        TestServers.stop();
    }

    /**
     * The screens load on background threads and draw on the main one: runs the main looper, frames
     * included, until the condition holds.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows thirty seconds of wall time. Each round sleeps 20 ms for background threads and
        // advances the looper by 50 ms, so frames and delayed posts also run.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static String text(View parent, int id) {
        // A view that is not a TextView gives a ClassCastException, and an unknown id gives a
        // NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View fragmentView(BMMoreTrackActivity picker, Class<?> fragment) throws InterruptedException {
        // Fragments are looked up by their class name used as the tag, which the picker is
        // expected to use when adding them.
        waitUntil(() -> picker.getSupportFragmentManager().findFragmentByTag(fragment.getName()) != null);
        return picker.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    private static BMMoreTrackActivity openSearch(String query) throws InterruptedException {
        BMMoreTrackActivity picker = Robolectric.buildActivity(BMMoreTrackActivity.class).setup().get();
        // Clicking the picker's search field opens the search fragment, whose own field has the
        // same id and is found inside the fragment's view.
        picker.findViewById(R.id.search_track_ev).performClick();
        View search = fragmentView(picker, BMSearchTrackFragment.class);
        ((EditText) search.findViewById(R.id.search_track_ev)).setText(query);
        return picker;
    }

    @Test
    public void categoryTrackPickedFromHomeShowsOnHome() throws InterruptedException {
        BMMatchYourMoodActivity home = Robolectric.buildActivity(BMMatchYourMoodActivity.class).setup().get();
        RecyclerView homeTracks = home.findViewById(R.id.musicRecycleView);
        // A null holder means the row is not yet laid out, so the click waits for a bound first
        // row.
        waitUntil(() -> homeTracks.findViewHolderForAdapterPosition(0) != null);
        homeTracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The home screen opens the picker for a result; the same intent builds the picker so the
        // result can be routed back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();

        BMMoreTrackActivity picker = Robolectric.buildActivity(BMMoreTrackActivity.class, request.intent).setup().get();
        RecyclerView categories = picker.findViewById(R.id.trackBrowserRecycleView);
        // The category at position 1 is expected to be named Party.
        waitUntil(() -> categories.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Party", text(categories.findViewHolderForAdapterPosition(1).itemView, R.id.browse_album_tv));
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();

        View category = fragmentView(picker, BMBrowseTrackListFragment.class);
        RecyclerView tracks = category.findViewById(R.id.browseTracklistRecycleView);
        waitUntil(() -> tracks.findViewHolderForAdapterPosition(0) != null);
        View row = tracks.findViewHolderForAdapterPosition(0).itemView;
        String title = text(row, R.id.search_track_title);
        row.performClick();
        // The category fragment's check button confirms the chosen row and finishes the picker
        // with a result.
        category.findViewById(R.id.toolbar_right_btn).performClick();

        assertTrue(picker.isFinishing());
        // The picker's result code and data are handed to the home screen's result handler by
        // hand.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> homeTracks.findViewHolderForAdapterPosition(1) != null);
        // The picked track shows at position 1 of the home list and becomes the selected track.
        assertEquals(title, text(homeTracks.findViewHolderForAdapterPosition(1).itemView, R.id.music_title_tv));
        assertEquals(title, home.mSelectTrack.getTitle());
    }

    @Test
    public void searchLoadsTheNextPageAtTheEndOfTheList() throws InterruptedException {
        BMMoreTrackActivity picker = openSearch("night owls");
        RecyclerView results = fragmentView(picker, BMSearchTrackFragment.class).findViewById(R.id.searchTrackRecycleView);
        // The first page holds 25 results; both the count and a bound row are awaited before
        // scrolling.
        waitUntil(() -> results.getAdapter().getItemCount() == 25 && results.findViewHolderForAdapterPosition(0) != null);

        // Reaching the last row, index 24, is what asks for the next page; a count of 27 means two
        // more results arrived.
        results.smoothScrollToPosition(24);

        waitUntil(() -> results.getAdapter().getItemCount() == 27);
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyState() throws InterruptedException {
        BMMoreTrackActivity picker = openSearch("zzzz");
        View search = fragmentView(picker, BMSearchTrackFragment.class);

        waitUntil(() -> search.findViewById(R.id.noSearchListLayout).getVisibility() == View.VISIBLE);
        // With no match the empty layout shows and the result list is removed from layout.
        assertEquals(View.GONE, search.findViewById(R.id.searchTrackRecycleView).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collectedTrackStillPlaysAfterTheSearchWasClosed() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        // A signed-up user is needed so the track can be bookmarked into the collected row.
        manager.signUp("collector", "collector@example.com", "secret12");
        BMBrowse chill = ((List<BMBrowse>) manager.getBrowseTracksInfo().data.get("browse")).get(0);
        BMTrack track = manager.getBrowseDetail(chill).datas.get(0);
        manager.setBookmarkTrack(true, track);
        // Every media source reports a length of 30000 ms and prepares with no delay, so playback
        // can advance in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));

        BMMoreTrackActivity picker = Robolectric.buildActivity(BMMoreTrackActivity.class).setup().get();
        View collected = picker.findViewById(R.id.my_tracklist_ly);
        // The collected row becomes visible only once the bookmarked track has loaded.
        waitUntil(() -> collected.getVisibility() == View.VISIBLE);
        picker.findViewById(R.id.search_track_ev).performClick();
        // The search is opened and closed first; the collected row must still play afterwards.
        fragmentView(picker, BMSearchTrackFragment.class).findViewById(R.id.toolbar_left_btn).performClick();

        collected.performClick();
        ProgressBar ring = collected.findViewById(R.id.progressbar_circle);
        // Progress above zero on the ring shows that playback advanced.
        waitUntil(() -> ring.getProgress() > 0);
        assertEquals(track.getTitle(), text(collected, R.id.starred_item_title));
    }
}
