/*
 * Exercises another user's profile screen in Robolectric against servers started once for the
 * class. The tests sign up a fresh account or not, find a user already on the server by search,
 * and open that user's profile with openProfile. They then click header buttons or the toolbar
 * menu and build the screens that Robolectric records as started. The static openProfile and row
 * helpers are shared with other test classes, and row is how they wait for a RecyclerView item to
 * be bound.
 */
package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.text;
import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.manager.BMDradenoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stubserver.TestServers;

/**
 * Another user's profile against the replacement server: following them from the header, which
 * then shows in one's own following list and in their followers, and unfollowing; blocking them
 * from the menu; their zoomed picture and social page.
 */
@RunWith(RobolectricTestRunner.class)
public class BMProfileActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    /**
     * Opens the profile screen the way other screens launch it, with the profile under
     * KEY_EXTRA_PROFILE_DATA, and setup() carries it through to resumed.
     */
    static BMProfileActivity openProfile(BMProfile profile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMProfileActivity.class)
                .putExtra("KEY_EXTRA_PROFILE_DATA", profile);
        return Robolectric.buildActivity(BMProfileActivity.class, intent).setup().get();
    }

    /**
     * Waits until the adapter position has a view holder and then returns its item view; if a
     * position never binds, waitUntil's own limit decides what happens.
     */
    static View row(RecyclerView list, int position) throws InterruptedException {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The holder is looked up again after the wait, since the lambda only answers true or
        // false.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void followedUserShowsInFollowingAndFollowerInTheirFollowersUntilUnfollowed() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        manager.signUp("ana", "ana@example.com", "secret12");
        // get(0) assumes mika is the first hit for the search.
        BMProfile mika = manager.searchProfile("mika", 10, null).datas.get(0);

        BMProfileActivity profile = openProfile(mika);
        View header = row(profile.findViewById(R.id.profileRecycleView), 0);
        View follow = header.findViewById(R.id.follow_btn);
        waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // The button's selected state marks the follow, and waiting for it puts the following-list
        // check after the follow has been applied.
        waitUntil(follow::isSelected);

        // Built with no extras, the following list shows the signed-in user's own follows, and
        // ana's only follow, mika, is expected at position 0.
        BMFollowingActivity following = Robolectric.buildActivity(BMFollowingActivity.class).setup().get();
        assertEquals("mika", text(row(following.findViewById(R.id.starredRecycleView), 0), R.id.starred_item_username));

        // The followers area of mika's header opens mika's followers, where ana is expected in the
        // first row.
        header.findViewById(R.id.followers_ly).performClick();
        Intent followersIntent = shadowOf(profile).getNextStartedActivity();
        BMFollowerProfileActivity followers = Robolectric.buildActivity(BMFollowerProfileActivity.class, followersIntent).setup().get();
        assertEquals("ana", text(row(followers.findViewById(R.id.starredRecycleView), 0), R.id.starred_item_username));

        // Clicking a follow button that is already selected opens a confirmation dialog, and the
        // dialog's unfollow button does the unfollowing.
        follow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unfollow_btn).performClick();
        waitUntil(() -> !follow.isSelected());
        // An empty starred list shows the unfollow reached the server and not only the button; 50
        // is the page size asked for.
        assertTrue(manager.getStarredProfiles(null, 50).datas.isEmpty());
    }

    @Test
    public void blockedUserIsNoLongerFound() throws InterruptedException {
        BMDradenoManager manager = BMDradenoManager.getInstance();
        manager.signUp("cleo", "cleo@example.com", "secret12");
        BMProfile mika = manager.searchProfile("mika", 10, null).datas.get(0);
        BMProfileActivity profile = openProfile(mika);

        // The toolbar's right button opens an options list, and the test clicks its item 0.
        profile.findViewById(R.id.toolbar_right_btn).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        // Idling the main looper lets the item click post the confirmation dialog before the test
        // fetches it.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The result appears as a toast bar inside the window's decor view, so it is looked up
        // there and not in the activity layout.
        View decor = profile.getWindow().getDecorView();
        waitUntil(() -> decor.findViewById(R.id.toastbar_tv) != null);
        assertTrue(text(decor, R.id.toastbar_tv).contains("mika"));
        // After blocking, a search for mika finds nobody for this account.
        assertTrue(manager.searchProfile("mika", 10, null).datas.isEmpty());
    }

    @Test
    public void avatarZoomsAndInstagramOpensInTheWebView() throws InterruptedException {
        // novalights is found by full name; its profile_url is what the zoom screen must receive.
        BMProfile nova = BMDradenoManager.getInstance().searchProfile("novalights", 10, null).datas.get(0);
        BMProfileActivity profile = openProfile(nova);
        View header = row(profile.findViewById(R.id.profileRecycleView), 0);

        // The avatar opens the zoom screen with only the picture URL as a string extra, not the
        // whole profile.
        header.findViewById(R.id.userImageBtn).performClick();
        Intent zoom = shadowOf(profile).getNextStartedActivity();
        assertEquals(nova.profile_url, zoom.getStringExtra("KEY_EXTRA_PROFILE_DETAIL_IMAGE_DATA"));
        // Building the zoom screen from the recorded intent checks that it can start with that
        // extra.
        Robolectric.buildActivity(BMProfileZoomImageActivity.class, zoom).setup();

        // The Instagram button opens the in-app web view, whose title and last loaded URL show the
        // site name and a link ending in the user's name.
        header.findViewById(R.id.instaBtn).performClick();
        Intent social = shadowOf(profile).getNextStartedActivity();
        BMSocialWebViewActivity page = Robolectric.buildActivity(BMSocialWebViewActivity.class, social).setup().get();
        assertEquals("instagram", text(page.getWindow().getDecorView(), R.id.toolbar_title_text));
        assertEquals("http://instagram.com/novalights", shadowOf((WebView) page.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
    }
}
