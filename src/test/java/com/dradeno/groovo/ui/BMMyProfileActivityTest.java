/*
 * Tests the saved-videos screen and the share sheet against the test server. Two videos made with
 * the detail-screen helpers are saved locally. Tapping the second opens it in the detail pager. A
 * long press on the first shows share and remove buttons: sharing passes that video on, and
 * removing deletes its file and its saved entry. A destroyed screen must then ignore a delete
 * notification. The share-sheet test grants storage permissions, saves to the gallery and checks
 * the intents for the two other share buttons.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.glassCity;
import static com.dradeno.groovo.ui.BMDetailArtistActivityTest.madeHere;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMNotiMessage;
import com.dradeno.groovo.manager.BMNotificationManager;
import com.dradeno.groovo.ui.fragment.BMProfileFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.TestServers;

/**
 * Saved videos (my profile) and the share sheet: a saved video opens in the pager, is shared and
 * deleted; the sheet saves it to the gallery and hands it to Instagram, or to Messenger's store
 * page when Messenger is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class BMMyProfileActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    @Test
    public void savedVideoOpensIsSharedAndDeleted() throws Exception {
        BMGroovoVideo first = madeHere(glassCity());
        BMGroovoVideo second = madeHere(glassCity());
        // The grid positions below follow this order: first at 0, second at 1.
        BMGroovoVideoManager.getInstance().savePublicGroovoVideos(new ArrayList<>(Arrays.asList(first, second)));
        ActivityController<BMMyProfileActivity> controller = Robolectric.buildActivity(BMMyProfileActivity.class).setup();
        BMMyProfileActivity saved = controller.get();
        RecyclerView grid = saved.findViewById(R.id.myProfileRecycleView);
        // Waiting for position 1 makes sure both rows are bound.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertEquals(BMDetailArtistActivity.class.getName(), open.getComponent().getClassName());
        // The pager gets view type 12 and the tapped position, 1.
        assertEquals(12, open.getIntExtra(BMUIUtils.KEY_EXTRA_DETAIL_VIEWTYPE, 0));
        assertEquals(1, open.getIntExtra(BMUIUtils.KEY_EXTRA_DETAIL_DATA_POSITION, 0));

        // A long press selects the first row, which shows the remove bar.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.profileRemoveBtnlayout).getVisibility());
        saved.findViewById(R.id.shareFeedBtn).performClick();
        Intent share = shadowOf(saved).getNextStartedActivity();
        // The share screen receives the selected video, matched by feed_id.
        assertEquals(first.feed_id, ((BMGroovoVideo) share.getParcelableExtra(BMUIUtils.KEY_EXTRA_SHARE_FEED_DATA)).feed_id);

        saved.findViewById(R.id.removefeedBtn).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, saved.findViewById(R.id.profileRemoveBtnlayout).getVisibility());
        // Removing the entry also deletes its local video file.
        assertFalse(new File(first.getInternalVideoPath()).exists());
        // Reloading from storage shows that the removal was saved, not only dropped from the list
        // in memory.
        BMGroovoVideoManager.getInstance().loadPublicGroovoVideos();
        assertEquals(second.feed_id, BMGroovoVideoManager.getInstance().getPublicGroovoVideos().get(0).feed_id);

        // Once the screen is closed, its list hears no more of deletes.
        BMProfileFragment fragment = (BMProfileFragment) saved.getSupportFragmentManager().findFragmentById(R.id.container);
        controller.pause().stop().destroy();
        // A delete notification for the remaining video after destroy must leave the fragment's
        // list at one entry.
        BMNotificationManager.getInstance().notify("notiKeyDeleteFeed", new BMNotiMessage(second.reshare_id, second));
        assertEquals(1, ReflectionHelpers.<List<?>>getField(fragment, "mFeedList").size());
    }

    @Test
    public void shareSheetSavesToTheGalleryAndHandsTheVideoOn() throws Exception {
        // Storage permissions are granted first so that saving to the gallery can proceed without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMShareFeedActivity.class);
        intent.putExtra(BMUIUtils.KEY_EXTRA_SHARE_FEED_DATA, madeHere(glassCity()));
        ActivityController<BMShareFeedActivity> controller = Robolectric.buildActivity(BMShareFeedActivity.class, intent).setup();
        BMShareFeedActivity sheet = controller.get();

        sheet.findViewById(R.id.saveButton).performClick();
        // The save ends asynchronously; the confirmation toast is the sign that it finished.
        waitUntil(() -> sheet.getString(R.string.YOUR_GROOVOS_BEEN).equals(ShadowToast.getTextOfLatestToast()));

        // No apps are installed in the test environment, so this button falls back to a view
        // intent for a store page.
        sheet.findViewById(R.id.facebookButton).performClick();
        waitUntil(() -> shadowOf(sheet).peekNextStartedActivity() != null);
        Intent store = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.facebook.orca", store.getDataString());

        // Back from the store page, the sheet takes taps again.
        controller.pause().resume();
        sheet.findViewById(R.id.instaButton).performClick();
        waitUntil(() -> shadowOf(sheet).peekNextStartedActivity() != null);
        // This share goes through a chooser, and the send intent it wraps names the target
        // package.
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        Intent insta = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals(Intent.ACTION_SEND, insta.getAction());
    }
}
