/*
 * Exercises BMDradenoManager and BMAppleMusicManager end to end over loopback. A successful
 * sign-up or sign-in also stores the profile that BMAppManager then returns, and sign-out clears
 * it. Results come back as BMResult, holding data or datas, an after cursor or nextUrl for the
 * next page, or an error code. Several tests depend on a user named jun already existing on the
 * server: they follow that user, search for it, or sign in as it.
 */
package com.dradeno.groovo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMNotificationInfo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import stubserver.TestServers;

/**
 * The back-end client and the catalogue search against the replacement servers, started here on
 * free loopback ports. The servers keep their state across the tests, so each signs up its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class BMDradenoManagerTest {
    @BeforeClass
    public static void startServers() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServers() {
        TestServers.stop();
    }

    private static BMDradenoManager manager() {
        return BMDradenoManager.getInstance();
    }

    @Test
    public void signUpThenSignIn() {
        // Sign-up also signs the new user in, so the stored profile already carries the new name.
        BMResult<BMProfile> signUp = manager().signUp("mina", "mina@example.com", "secret12");
        assertTrue(signUp.isSuccess());
        assertEquals("mina", BMAppManager.getInstance().getProfile().name);

        // Signing out first means the profile checked afterwards can only have come from signIn.
        BMAppManager.getInstance().signOut();
        BMProfile profile = manager().signIn("mina@example.com", "secret12");

        assertEquals(signUp.data.id, profile.id);
        assertEquals(profile.id, BMAppManager.getInstance().getProfile().id);
    }

    @Test
    public void wrongPasswordAndTakenNameOrEmailAreRefused() {
        // The first argument accepts a user name as well as an email; a refused sign-in returns
        // null and leaves no profile stored.
        assertNull(manager().signIn("jun", "wrong-password"));
        assertNull(BMAppManager.getInstance().getProfile());
        // The server's code comes back in errorCodeFromServer: 11003 when only the name clashes,
        // differing from the existing jun only in case, and 11001 when only the email clashes.
        assertEquals(11003, manager().signUp("Jun", "other@example.com", "secret12").errorCodeFromServer);
        assertEquals(11001, manager().signUp("someone", "jun@example.com", "secret12").errorCodeFromServer);
    }

    @Test
    public void followThenListFollowersAndNotify() {
        manager().signUp("leo", "leo@example.com", "secret12");
        // Search by name with a null cursor, which gives the first page of at most 10; the
        // existing user jun comes first.
        BMProfile jun = manager().searchProfile("jun", 10, null).datas.get(0);

        // The newly signed-up leo follows jun; true means the server accepted the follow.
        assertTrue(manager().setBookmarkProfile(true, jun));

        BMResult<BMProfile> followers = manager().getFollowerProfiles(jun, 50, null);
        assertEquals("leo", followers.datas.get(0).name);
        assertTrue(manager().getUserProfile(jun).bookmarked);
        // Switches to jun's account; the follow left a notification whose text is built from the
        // follower's name.
        manager().signIn("jun", "jun12345");
        BMNotificationInfo note = manager().getNotifications(50, null).datas.get(0);
        assertEquals("leo started following you.", note.content.message);
    }

    @Test
    public void resharesShowInOwnFeedPageByPage() {
        manager().signUp("ria", "ria@example.com", "secret12");
        BMResult<BMGroovoVideo> featured = manager().getFeaturedGroovo(2, null);
        // Asking for only 2 featured videos leaves more behind, so a cursor for the next page is
        // present.
        assertNotNull(featured.after);
        BMGroovoVideo first = manager().reshareFeed(featured.datas.get(0));
        BMGroovoVideo second = manager().reshareFeed(featured.datas.get(1));
        // A reshare keeps the feed_id of the video it reshares; its reshare_id is what identifies
        // it in the user's own feed below.
        assertEquals(featured.datas.get(0).feed_id, first.feed_id);

        BMProfile me = BMAppManager.getInstance().getProfile();
        // Pages of one item, newest first: page 1 holds the second reshare and page 2 the first;
        // this user has only those two, so page 2 returns no further cursor.
        BMResult<BMGroovoVideo> page1 = manager().getFeeds(me, null, 1);
        BMResult<BMGroovoVideo> page2 = manager().getFeeds(me, page1.after, 1);

        assertEquals(second.reshare_id, page1.datas.get(0).reshare_id);
        assertEquals(first.reshare_id, page2.datas.get(0).reshare_id);
        assertNull(page2.after);
    }

    @Test
    public void deletedFeedAnswers404() {
        manager().signUp("ola", "ola@example.com", "secret12");
        BMGroovoVideo reshare = manager().reshareFeed(manager().getFeaturedGroovo(1, null).datas.get(0));

        // Once deleted, fetching the same feed fails with error code 404 instead of returning
        // empty data.
        assertTrue(manager().deleteFeed(reshare));

        BMResult<BMGroovoVideo> info = manager().getFeedInfo(reshare);
        assertFalse(info.isSuccess());
        assertEquals(404, info.getError().getErrorCode());
    }

    @Test
    public void searchTracksWithNextPage() {
        // The first page holds 25 tracks and a nextUrl; following that URL gives the remaining 2,
        // and the last page has no nextUrl.
        BMResult<BMTrack> first = BMAppleMusicManager.getInstance().searchTrack("night owls");
        assertEquals(25, first.datas.size());
        assertEquals("The Night Owls", first.datas.get(0).getArtist_name());

        BMResult<BMTrack> next = BMAppleMusicManager.getInstance().searchNext(first.nextUrl);

        assertEquals(2, next.datas.size());
        assertNull(next.nextUrl);
    }

    @Test
    public void browseCategorySurvivesSerializing() throws Exception {
        // The browse info maps the key "browse" to a list of categories; the first one goes
        // through Java serialization and must come back with the same JSON and title.
        BMBrowse chill = ((List<BMBrowse>) manager().getBrowseTracksInfo().data.get("browse")).get(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(chill);
        BMBrowse copy = (BMBrowse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(chill.getJson().toString(), copy.getJson().toString());
        assertEquals(chill.getTitle(), copy.getTitle());
    }

    @Test
    public void tracksWithoutAPreviewStillParse() throws Exception {
        // A track built by the factory for the server's own JSON, with no preview field, gets a
        // null preview URL instead of failing.
        BMTrack own = BMTrack.Companion.CreateDradenoTrack(new JSONObject().put("track_id", "a").put("title", "T"));
        assertNull(own.getPreview_url());
        // A catalogue song with only an id, a name and an artist name, and no preview, still
        // yields one track.
        JSONObject song = new JSONObject().put("id", "1")
                .put("attributes", new JSONObject().put("name", "N").put("artistName", "A"));
        assertEquals(1, BMTrack.Companion.CreateAppleTracks(new JSONArray().put(song)).size());
    }
}
