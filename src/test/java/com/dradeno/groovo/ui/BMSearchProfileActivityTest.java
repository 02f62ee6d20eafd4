/*
 * Checks the people search screen in Robolectric against servers started once for the class. With
 * the field empty the list shows the featured people, text in the field searches by part of a
 * name, and clearing the field brings the featured list back. openedName reads the profile that a
 * row click records in the next started intent.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.idle;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static com.dradeno.groovo.ui.BMProfileActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubserver.TestServers;

/**
 * People search against the replacement server: the featured people while the field is empty, a
 * user found by part of the name, and each row opening that user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class BMSearchProfileActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    /**
     * The profile is read as a Serializable extra, so a row click must put BMProfile under
     * KEY_EXTRA_PROFILE_DATA in that form.
     */
    private static String openedName(BMSearchProfileActivity search) {
        Intent opened = shadowOf(search).getNextStartedActivity();
        return ((BMProfile) opened.getSerializableExtra("KEY_EXTRA_PROFILE_DATA")).name;
    }

    @Test
    public void emptyFieldShowsFeaturedAndPartOfANameFindsTheUser() throws InterruptedException {
        BMSearchProfileActivity search = Robolectric.buildActivity(BMSearchProfileActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.search_profile_RecycleView);
        // mika is expected at featured position 1, and position 0 is not checked.
        assertEquals("mika", text(row(list, 1), R.id.profile_name_tv));
        row(list, 1).performClick();
        assertEquals("mika", openedName(search));

        // Loading more at the end of the featured list adds nobody twice.
        search.startProfileList(false, null);
        // Half a second and then an idle of the main looper let the background answer be bound
        // before the count is read.
        Thread.sleep(500);
        idle(100);
        // Two is the same featured count as before the extra load.
        assertEquals(2, list.getAdapter().getItemCount());

        EditText field = search.findViewById(R.id.search_profile_ev);
        // "ovali" sits inside "novalights", so the search must match within names and not only at
        // their start.
        field.setText("ovali");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("novalights", text(row(list, 0), R.id.profile_name_tv));
        row(list, 0).performClick();
        assertEquals("novalights", openedName(search));

        // Clearing a query that found nobody shows the featured list again.
        field.setText("nobody");
        // The no-result layout turning visible shows the failed search has finished before the
        // field is cleared.
        waitUntil(() -> search.findViewById(R.id.noSearchListLayout).getVisibility() == View.VISIBLE);
        field.setText("");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Both views are checked: the list has to come back and the no-result layout has to go
        // away.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.noSearchListLayout).getVisibility());
    }
}
