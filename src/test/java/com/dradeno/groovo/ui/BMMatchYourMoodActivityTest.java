/*
 * Drives the mood home screen against the test server in two scenarios. The first asks the manager
 * for a track's raw materials and keeps their ids as the expected list. It then opens the screen
 * with that track and checks four things: the grid matches the list, picking a tile and the check
 * button downloads the tile into the shared video-source list, the effect editor starts with it,
 * and a fling to the end adds no duplicates. It also checks that a screen destroyed during a
 * download starts no editor. The second scenario checks that the profile button switches between
 * editing the profile and signing in when settings reports a sign-out.
 */
package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TestServers;

@RunWith(RobolectricTestRunner.class)
public class BMMatchYourMoodActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    /** Runs the main looper until the condition holds; background loads post their results there. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about 5 s in all, idling the main looper after
        // each sleep; the final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void listsRawMaterialsOfTheTrackAndOpensTheEditorWithTheChosenOne() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        // The browse answer's data map holds the category list under "browse"; the cast is
        // unchecked.
        List<BMBrowse> browse = (List<BMBrowse>) manager.getBrowseTracksInfo().data.get("browse");
        BMTrack track = manager.getBrowseDetail(browse.get(0)).datas.get(0);
        List<Integer> expected = new ArrayList<>();
        // Records the server's raw-material ids for the track, in order; the first id is later
        // compared with the tile the editor receives.
        for (BMRawMeterial raw : manager.getRawMeterials(track, 30, null).datas) {
            expected.add(raw.getId());
        }
        // An empty list would leave no tile to click below, so it is ruled out first.
        assertFalse(expected.isEmpty());

        // "Create groovo with" this track.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMMatchYourMoodActivity.class);
        intent.putExtra(BMUIUtils.KEY_EXTRA_MATCH_YOUR_MOOD_TRACK, track);
        BMMatchYourMoodActivity home = Robolectric.buildActivity(BMMatchYourMoodActivity.class, intent).setup().get();
        RecyclerView grid = home.findViewById(R.id.rawMRecycleView);
        // Both the full count and laid-out children are awaited, since clicking child 0 needs a
        // bound view.
        waitFor(() -> grid.getAdapter().getItemCount() == expected.size() && grid.getChildCount() > 0);
        // The check button is disabled while no tile is chosen.
        assertFalse(home.findViewById(R.id.toolbar_right_btn).isEnabled());

        // Tap the first tile, then the check: the tile is downloaded and handed to the editor.
        grid.getChildAt(0).performClick();
        home.findViewById(R.id.toolbar_right_btn).performClick();
        // The editor is started only after the download, so the test polls for the request instead
        // of reading it at once.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);

        Intent editor = shadowOf(home).getNextStartedActivityForResult().intent;
        BMRawMeterial chosen = (BMRawMeterial) editor.getSerializableExtra(BMUIUtils.KEY_EXTRA_SELECT_RAWMATERRIAL);
        assertEquals(BMEffectActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(track.getTrack_id(), ((BMTrack) editor.getSerializableExtra(BMUIUtils.KEY_EXTRA_SELECT_TRACK)).getTrack_id());
        assertEquals(expected.get(0).intValue(), chosen.getId());
        // The chosen tile becomes the only entry of the shared video-source list, and a nonzero
        // file length shows its bytes were written.
        BMVideoSourceItem item = BMGroovoData.getInstance().get(0);
        assertEquals(1, BMGroovoData.getInstance().size());
        long size = new File(item.getPath()).length();
        assertTrue(size > 0);

        // A fling to the end of the list asks for more only while the answer had a cursor: the
        // server's tiles all came in the first page, so each stays once.
        grid.smoothScrollBy(0, 100000);
        // Three seconds of looper time let the smooth scroll come to rest; the two scroll checks
        // then show the list sits at its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(grid.canScrollVertically(-1));
        assertFalse(grid.canScrollVertically(1));
        // The real-time pause gives any page request from the scroll time to return before the
        // count is compared again.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected.size(), grid.getAdapter().getItemCount());

        // A screen closed while its tile downloads starts no editor.
        ActivityController<BMMatchYourMoodActivity> closed = Robolectric.buildActivity(BMMatchYourMoodActivity.class, intent).setup();
        RecyclerView tiles = closed.get().findViewById(R.id.rawMRecycleView);
        waitFor(() -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        closed.get().findViewById(R.id.toolbar_right_btn).performClick();
        closed.pause().stop().destroy();
        // Waits until the file at the earlier item's path has its earlier length again before
        // checking that no editor was started.
        waitFor(() -> new File(item.getPath()).length() == size);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(closed.get()).getNextStartedActivityForResult());
    }

    @Test
    public void profileButtonEditsTheProfileUntilSettingsSignsOut() {
        // Being signed in makes the profile button read as an edit button.
        BMDradenoManager.getInstance().signIn("jun", "jun12345");
        BMMatchYourMoodActivity home = Robolectric.buildActivity(BMMatchYourMoodActivity.class).setup().get();
        TextView profileBtn = home.findViewById(R.id.profile_btn);
        assertEquals(home.getString(R.string.EDIT_PROFILE), profileBtn.getText().toString());
        profileBtn.performClick();
        assertEquals(BMEditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Settings signs out and answers 29.
        home.findViewById(R.id.settings_btn).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        // Settings is not run: the test signs out itself and delivers the sign-out result code by
        // hand, as if settings had returned.
        BMAppManager.getInstance().signOut();
        shadowOf(home).receiveResult(settings, BMUIUtils.RESULT_CODE_SIGNOUT, new Intent());

        // After that result the same button reads as sign-in and opens the sign-in screen.
        assertEquals(home.getString(R.string.SIGN_IN), profileBtn.getText().toString());
        profileBtn.performClick();
        assertEquals(BMSignActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
