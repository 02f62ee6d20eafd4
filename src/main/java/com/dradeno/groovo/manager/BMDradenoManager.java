/*
 * Wraps the app server's REST API. Each public call builds a GET or POST with get or post, which
 * join the path to the base from apiUrl and add the bearer header from getAuthorizedHeader, then
 * hands the builder to BMResult.requestDradenoApi through request. Paged lists go through
 * requestList, which turns the answer's "datas" array into typed objects with a per-call
 * ListParser, while single objects are read from "data" by dataOf. Sign-in answers pass through
 * keepSignIn, whose stored token is what later requests send. getInstance(Context) has to run
 * before anything else, since it sets the context that apiUrl and getPref use.
 */
package com.dradeno.groovo.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMBrowse;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMNotificationInfo;
import com.dradeno.groovo.data.BMProfile;
import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.data.BMReactPersonInfo;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMStickerPack;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.utils.BMConstant;
import com.dradeno.groovo.utils.BMMediaUtils;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the app's server. Every call blocks until the server answers, so callers run it off
 * the UI thread. List calls give datas (never null, empty on failure) and the next-page cursor
 * in after. The session token and the signed-in profile JSON are kept in the NAME_PREF_DRADENO
 * preferences, where BMAppManager reads the profile.
 */
public class BMDradenoManager {
    private static final String TAG = "BMDradenoManager";
    // Overrides R.string.dradeno_api_url, so tests and the start command can point at their server.
    private static final String PROPERTY_API_URL = "dradeno.api.url";

    private static BMDradenoManager mInstance;
    /**
     * One Gson with default settings, shared by every fromJson call for types mapped field by
     * field rather than built by their own create methods.
     */
    private static Gson gson = new GsonBuilder().create();

    private Context mContext;

    /**
     * How one list call turns the "datas" array into objects; a JSONException thrown here becomes
     * an error on the result in requestList rather than escaping the call.
     */
    private interface ListParser<T> {
        ArrayList<T> parse(JSONArray jsonArray) throws JSONException;
    }

    /**
     * Each call replaces the stored context with the application context and initialises
     * AndroidNetworking again with it.
     */
    public static synchronized BMDradenoManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BMDradenoManager();
        }
        mInstance.mContext = context.getApplicationContext();
        AndroidNetworking.initialize(mInstance.mContext);
        return mInstance;
    }

    /**
     * Null until getInstance(Context) has run once.
     */
    public static BMDradenoManager getInstance() {
        return mInstance;
    }

    private BMDradenoManager() {
    }

    /**
     * Debug mode logs every request and response.
     */
    public void setDebugMode(boolean debugMode) {
        // Only turns logging on; passing false leaves it as it was.
        if (debugMode) {
            AndroidNetworking.enableLogging();
        }
    }

    //=== settings and session ===//
    String apiUrl(String path) {
        String base = System.getProperty(PROPERTY_API_URL, mContext.getString(R.string.dradeno_api_url));
        // The slash is added only when the base lacks one, so a base of "x/v1" or "x/v1/" with
        // path "feeds" both give "x/v1/feeds".
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    private SharedPreferences getPref() {
        return mContext.getSharedPreferences(BMConstant.NAME_PREF_DRADENO, Context.MODE_PRIVATE);
    }

    public String uploadVideoUrl() {
        return apiUrl("feeds");
    }

    /**
     * Empty while signed out; the server then answers calls that need a user with error 12002.
     */
    public Map<String, String> getAuthorizedHeader() {
        // A fresh map each call, so adding to it does not touch other requests.
        HashMap<String, String> header = new HashMap<>();
        String token = getPref().getString(BMConstant.KEY_TOKEN, null);
        if (token != null) {
            header.put("Authorization", "Bearer " + token);
        }
        return header;
    }

    //=== account ===//
    /**
     * nameOrEmail is either the user name or the e-mail. Returns null on any failure.
     */
    public BMProfile signIn(String nameOrEmail, String password) {
        // The result itself is dropped here, so a caller learns only null on failure, not the
        // server's error.
        BMResult result = request(post("auth/signin", body("name", nameOrEmail, "password", password)), "signin");
        return keepSignIn(result);
    }

    /**
     * A new account is signed in at once. Refusals carry error_code 11001 or 11003.
     */
    public BMResult<BMProfile> signUp(String name, String email, String password) {
        // On success keepSignIn has put the profile into result.data, so callers read the profile
        // and any error_code from the same result.
        BMResult<BMProfile> result = request(post("auth/signup", body("name", name, "email", email, "password", password)), "signup");
        keepSignIn(result);
        return result;
    }

    public BMResult signUpWithOthers(String provider, HashMap<String, Object> signUp) {
        // The provider name goes into both path and API name: provider "p" posts to
        // "auth/social/p", logged as "signup_p". The map becomes the JSON body as it is.
        BMResult result = request(post("auth/social/" + provider, new JSONObject(signUp)), "signup_" + provider);
        keepSignIn(result);
        return result;
    }

    /**
     * Stores the token and profile of a sign-in answer, sets result.data to the profile and tells
     * "notiKeySignIn".
     */
    private BMProfile keepSignIn(BMResult result) {
        // A failed answer gives null without touching the stored session.
        if (!result.isSuccess()) {
            return null;
        }
        // The profile sits under "data" while the token is at the top level of the same answer.
        JSONObject profileJson = dataOf(result);
        String token = BMUtils.getString(result.getResult(), "token");
        if (profileJson == null || token == null) {
            // Marks an answer the server called successful as failed, so signUp callers see an
            // error instead of a result without a profile.
            result.setErrorForce("no token or profile in sign-in answer");
            return null;
        }
        // Token and profile are written in one edit; apply updates the in-memory preferences at
        // once, so the next getAuthorizedHeader already sends the new token before the disk write
        // ends.
        getPref().edit()
                .putString(BMConstant.KEY_TOKEN, token)
                .putString(BMConstant.KEY_PROFILE, profileJson.toString())
                .apply();
        BMProfile profile = BMProfile.create(profileJson);
        result.data = profile;
        Log.d(TAG, "signed in: " + profile.name);
        // Listeners of the sign-in key get the new profile inside the message.
        BMNotificationManager.getInstance().notify(BMConstant.NOTI_KEY_SIGNIN, new BMNotiMessage(BMConstant.NOTI_KEY_SIGNIN, profile));
        return profile;
    }

    /**
     * Sends the edited fields and the new pictures (either may be null) and keeps the answer as
     * the signed-in profile. Returns null on failure.
     */
    public BMProfile editProfile(BMProfile profile, Bitmap profileImage, Bitmap coverImage) {
        // org.json drops a key whose value is null, so a null field is left out of the body rather
        // than sent as null.
        JSONObject body = body("name", profile.name, "bio", profile.bio, "instagram", profile.instagram,
                "youtube", profile.youtube, "soundcloud", profile.soundcloud, "snapchat", profile.snapchat,
                "profile_image", BMMediaUtils.encodeBase64FromBitmap(profileImage),
                "cover_image", BMMediaUtils.encodeBase64FromBitmap(coverImage));
        BMResult result = request(post("users/me", body), "edit_profile");
        if (!result.isSuccess()) {
            return null;
        }
        JSONObject profileJson = dataOf(result);
        // Replaces the stored profile JSON with the server's answer, which BMAppManager.getProfile
        // then returns.
        getPref().edit().putString(BMConstant.KEY_PROFILE, profileJson.toString()).apply();
        return BMProfile.create(profileJson);
    }

    /**
     * The profile with counts, follow state and, for artists, their musics. Callers redraw with
     * whatever comes back, so a failed fetch gives back the profile passed in.
     */
    public BMProfile getUserProfile(BMProfile profile) {
        BMResult result = request(get(userPath(profile)), "user_profile");
        if (!result.isSuccess()) {
            return profile;
        }
        return BMProfile.create(dataOf(result));
    }

    //=== feeds ===//
    public BMResult<BMGroovoVideo> getFeeds(BMProfile profile, String after, int limit) {
        // Paged call pattern: getFeeds(null, null, 20) asks for "users/me/feeds?limit=20"; the
        // next page passes the cursor the answer put in after.
        return requestList(get(userPath(profile) + "/feeds", limit, after), "feeds", BMGroovoVideo::create);
    }

    public BMResult<BMGroovoVideo> getAllFeedByArtist(BMProfile artist, int limit, String after) {
        return requestList(get(userPath(artist) + "/fanfeeds", limit, after), "artist_feeds", BMGroovoVideo::create);
    }

    public BMResult<BMGroovoVideo> getAllFeedByTrack(BMTrack track, int limit, String after) {
        return requestList(get(trackPath(track) + "/feeds", limit, after), "track_feeds", BMGroovoVideo::create);
    }

    public BMResult<BMGroovoVideo> getHighlightedFeedByTrack(BMTrack track, int limit, String after) {
        return requestList(get(trackPath(track) + "/highlights", limit, after), "track_highlights", BMGroovoVideo::create);
    }

    public BMResult<BMGroovoVideo> getFeaturedGroovo(int limit, String after) {
        return requestList(get("feeds/featured", limit, after), "featured_feeds", BMGroovoVideo::create);
    }

    /**
     * Takes after before limit, as getFeeds, getStarredProfiles and getStarredTrack also do,
     * unlike the other paged calls.
     */
    public BMResult<BMGroovoVideo> getLikedFeed(String after, int limit) {
        return requestList(get("feeds/liked", limit, after), "liked_feeds", BMGroovoVideo::create);
    }

    public BMResult<BMGroovoVideo> getHomeFeedGroovos(int limit, String after) {
        return requestList(get("feeds/home", limit, after), "home_feeds", BMGroovoVideo::create);
    }

    /**
     * data is the feed; a deleted feed fails with HTTP 404.
     */
    public BMResult<BMGroovoVideo> getFeedInfo(BMGroovoVideo video) {
        BMResult<BMGroovoVideo> result = request(get(feedPath(video)), "feed_info");
        // data is left null on failure, so callers check isSuccess before using it.
        result.data = result.isSuccess() ? BMGroovoVideo.create(dataOf(result)) : null;
        return result;
    }

    public BMResult<JSONObject> likeFeed(BMGroovoVideo video, boolean like) {
        // The same endpoint takes true and false, sent as {"like": value}.
        return request(post(feedPath(video) + "/like", body("like", like)), "like_feed");
    }

    public BMResult<JSONObject> reportFeed(BMGroovoVideo video) {
        // An empty JSON object is still sent, since post always attaches a body.
        return request(post(feedPath(video) + "/report", new JSONObject()), "report_feed");
    }

    public boolean deleteFeed(BMGroovoVideo video) {
        // Only the success flag comes back; the server's error stays inside the dropped result.
        return request(post(feedPath(video) + "/delete", new JSONObject()), "delete_feed").isSuccess();
    }

    /**
     * The new reshare entry, or null on failure.
     */
    public BMGroovoVideo reshareFeed(BMGroovoVideo video) {
        BMResult result = request(post(feedPath(video) + "/reshare", new JSONObject()), "reshare_feed");
        return result.isSuccess() ? BMGroovoVideo.create(dataOf(result)) : null;
    }

    public BMResult<Boolean> sethighlightFeed(BMGroovoVideo video, boolean highlight) {
        return request(post(feedPath(video) + "/highlight", body("highlight", highlight)), "highlight_feed");
    }

    /**
     * Who liked or reshared the feed, newest first.
     */
    public BMResult<BMReactPersonInfo> getReshareProfileList(BMGroovoVideo video, int limit, String after) {
        // Gson maps each entry straight onto BMReactPersonInfo fields through fromJson.
        return requestList(get(feedPath(video) + "/reacts", limit, after), "reacts",
                jsonArray -> fromJson(jsonArray, BMReactPersonInfo.class));
    }

    //=== profiles ===//
    public BMResult<BMProfile> getStarredProfiles(String after, int limit) {
        // Always the signed-in user's list; there is no profile parameter.
        return requestList(get("users/me/following", limit, after), "my_following", BMProfile::create);
    }

    public BMResult<BMProfile> getFollowingProfiles(BMProfile profile, int limit, String after) {
        return requestList(get(userPath(profile) + "/following", limit, after), "following", BMProfile::create);
    }

    /**
     * Asks for "users/me/followers" directly; the overload below gives the same path when passed a
     * null profile.
     */
    public BMResult<BMProfile> getFollowerProfiles(int limit, String after) {
        return requestList(get("users/me/followers", limit, after), "my_followers", BMProfile::create);
    }

    public BMResult<BMProfile> getFollowerProfiles(BMProfile profile, int limit, String after) {
        return requestList(get(userPath(profile) + "/followers", limit, after), "followers", BMProfile::create);
    }

    public BMResult<BMProfile> getFeaturedProfile(int limit, String after) {
        return requestList(get("users/featured", limit, after), "featured_profiles", BMProfile::create);
    }

    public BMResult<BMProfile> searchProfile(String query, int limit, String after) {
        // The search term is added after limit and after: searchProfile("ann", 20, null) asks for
        // "users/search?limit=20&q=ann".
        return requestList(get("users/search", limit, after).addQueryParameter("q", query), "search_profile", BMProfile::create);
    }

    /**
     * Follows or unfollows; true when the server took it.
     */
    public Boolean setBookmarkProfile(boolean follow, BMProfile profile) {
        return request(post(userPath(profile) + "/follow", body("follow", follow)), "follow").isSuccess();
    }

    public BMResult<JSONObject> blockUser(BMProfile profile) {
        return request(post(userPath(profile) + "/block", new JSONObject()), "block_user");
    }

    //=== tracks ===//
    public BMResult<BMTrack> getStarredTrack(String after, int limit) {
        return requestList(get("users/me/tracks/starred", limit, after), "my_starred_tracks", BMTrack.Companion::CreateDradenoTracks);
    }

    public BMResult<BMTrack> getStarredTrack(BMProfile profile, String after, int limit) {
        return requestList(get(userPath(profile) + "/tracks/starred", limit, after), "starred_tracks", BMTrack.Companion::CreateDradenoTracks);
    }

    /**
     * Stars or unstars; the track travels along, as it may come from another catalogue. True when
     * the server took it.
     */
    public Boolean setBookmarkTrack(boolean star, BMTrack track) {
        JSONObject body = body("star", star, "track", track.generateDataDic());
        return request(post(trackPath(track) + "/star", body), "star_track").isSuccess();
    }

    public BMResult<BMTrack> getAllArtistTracks(BMProfile artist) {
        // No limit or after, so the whole list comes in one unpaged request.
        return requestList(get(userPath(artist) + "/tracks"), "artist_tracks", BMTrack.Companion::CreateDradenoTracks);
    }

    /**
     * data holds "browse", the categories, and "collected", the last starred track or null.
     */
    public BMResult<HashMap<String, Object>> getBrowseTracksInfo() {
        BMResult<HashMap<String, Object>> result = request(get("browse"), "browse");
        HashMap<String, Object> data = new HashMap<>();
        if (result.isSuccess()) {
            try {
                JSONObject json = dataOf(result);
                // getJSONArray throws when "browse" is missing, which the catch below turns into
                // an error on the result.
                JSONArray browseArray = json.getJSONArray("browse");
                ArrayList<BMBrowse> browses = new ArrayList<>();
                for (int ii = 0; ii < browseArray.length(); ii++) {
                    JSONObject item = browseArray.getJSONObject(ii);
                    // The item goes to the BMBrowse constructor, and its id, title, thumbnail_url
                    // and count are also copied in with the BMUtils getters.
                    BMBrowse browse = new BMBrowse(item);
                    browse.setId(BMUtils.getString(item, "id"));
                    browse.setTitle(BMUtils.getString(item, "title"));
                    browse.setThumbnail_url(BMUtils.getString(item, "thumbnail_url"));
                    browse.setCount(BMUtils.getInt(item, "count"));
                    browses.add(browse);
                }
                data.put("browse", browses);
                JSONObject collected = BMUtils.getJSONObject(json, "collected");
                // "collected" is stored as null when the answer has none, so the key is always
                // present after a full parse.
                data.put("collected", collected == null ? null : BMTrack.Companion.CreateDradenoTrack(collected));
            } catch (JSONException e) {
                result.setErrorForce("browse: " + e.getLocalizedMessage());
            }
        }
        // data is never null: it stays an empty map when the request fails or parsing stops before
        // "browse" is put.
        result.data = data;
        return result;
    }

    public BMResult<BMTrack> getBrowseDetail(BMBrowse browse) {
        return requestList(get("browse/" + browse.getId() + "/tracks"), "browse_detail", BMTrack.Companion::CreateDradenoTracks);
    }

    /**
     * Beat analysis of the track: bpm, kick and snare timings with velocities, energy.
     */
    public BMResult getKickSnareInfo(BMTrack track) {
        // Returns the raw answer; callers read the beat fields from the result's JSON themselves.
        return request(get(trackPath(track) + "/beats"), "kick_snare");
    }

    /**
     * Stock images, videos and GIFs, those matching the track's mood first.
     */
    public BMResult<BMRawMeterial> getRawMeterials(BMTrack track, int limit, String after) {
        // With no track chosen yet, the whole stock comes back.
        return requestList(get((track == null ? "" : trackPath(track) + "/") + "rawmaterials", limit, after), "raw_materials",
                jsonArray -> fromJson(jsonArray, BMRawMeterial.class));
    }

    public BMResult getSticker() {
        // Sticker packs come in one unpaged request, built by CreateStickerPacks.
        return requestList(get("stickers"), "sticker", BMStickerPack.Companion::CreateStickerPacks);
    }

    //=== notifications ===//
    public BMResult<BMNotificationInfo> getNotifications(int limit, String after) {
        // Notification entries are mapped by Gson through fromJson.
        return requestList(get("notifications", limit, after), "notifications",
                jsonArray -> fromJson(jsonArray, BMNotificationInfo.class));
    }

    //=== requests ===//
    private ANRequest.GetRequestBuilder get(String path) {
        // Every GET carries the auth header, which is empty while signed out.
        return AndroidNetworking.get(apiUrl(path)).addHeaders(getAuthorizedHeader());
    }

    /**
     * A null after asks for the first page.
     */
    private ANRequest.GetRequestBuilder get(String path, int limit, String after) {
        // limit is always sent; after only from the second page on.
        ANRequest.GetRequestBuilder builder = get(path).addQueryParameter("limit", String.valueOf(limit));
        if (after != null) {
            builder.addQueryParameter("after", after);
        }
        return builder;
    }

    private ANRequest.PostRequestBuilder post(String path, JSONObject body) {
        // Every POST sends a JSON body with the auth header, even for calls that need no fields.
        return AndroidNetworking.post(apiUrl(path)).addHeaders(getAuthorizedHeader()).addJSONObjectBody(body);
    }

    /**
     * Takes Object so both GET and POST builders pass through one place; the raw BMResult is
     * handed back unchecked as whatever typed result the caller declares.
     */
    @SuppressWarnings("unchecked")
    private static BMResult request(Object builder, String apiName) {
        return BMResult.requestDradenoApi(builder, apiName);
    }

    /**
     * Swaps the untyped "datas" Gson left in the result for objects the parser builds.
     */
    @SuppressWarnings("unchecked")
    private static <T> BMResult<T> requestList(Object builder, String apiName, ListParser<T> parser) {
        BMResult<T> result = request(builder, apiName);
        ArrayList<T> datas = new ArrayList<>();
        if (result.isSuccess()) {
            try {
                // A successful answer without "datas" leaves the list empty and the result
                // successful.
                JSONArray jsonArray = BMUtils.getJSONArray(result.getResult(), "datas");
                if (jsonArray != null) {
                    datas = parser.parse(jsonArray);
                }
            } catch (JSONException e) {
                // On a parse error the result turns failed and datas stays the empty list.
                result.setErrorForce(apiName + ": " + e.getLocalizedMessage());
            }
        }
        // datas is always replaced, so callers never see the untyped list or a null.
        result.datas = datas;
        return result;
    }

    private static <T> ArrayList<T> fromJson(JSONArray jsonArray, Class<T> cls) {
        // Generics are erased, so TypeToken.getParameterized builds the ArrayList-of-cls type at
        // run time; the array reaches Gson through its string form.
        return gson.fromJson(jsonArray.toString(), TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    /**
     * Null when the answer has no "data" object.
     */
    private static JSONObject dataOf(BMResult result) {
        return BMUtils.getJSONObject(result.getResult(), "data");
    }

    private static JSONObject body(Object... keyValues) {
        JSONObject body = new JSONObject();
        try {
            // Reads the arguments as key, value pairs and skips an odd last key: body("a", 1, "b")
            // gives {"a":1} because at ii=2 the test 3 < 3 fails.
            for (int ii = 0; ii + 1 < keyValues.length; ii += 2) {
                body.put((String) keyValues[ii], keyValues[ii + 1]);
            }
        } catch (JSONException e) {
            // org.json refuses a null key or a non-finite number; the pairs put before that stay
            // in the returned body.
            Log.w(TAG, "body error: " + e.getLocalizedMessage());
        }
        return body;
    }

    // A signed-out caller's null profile stands for "me", which the server refuses with 12002.
    private static String userPath(BMProfile profile) {
        return "users/" + (profile == null ? "me" : profile.id);
    }

    private static String feedPath(BMGroovoVideo video) {
        // A feed is addressed by its reshare_id in every feed path.
        return "feeds/" + video.reshare_id;
    }

    private static String trackPath(BMTrack track) {
        // Tracks are addressed by getTrack_id in every track path.
        return "tracks/" + track.getTrack_id();
    }
}
