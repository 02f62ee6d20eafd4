/*
 * Replacement for the app's own server, the back-end BMDradenoManager talks to (paths under
 * /api/). It starts from the seed catalogue (accounts, follows, tracks, browse categories, feeds,
 * raw materials, sticker packs) and keeps in memory what it is sent: accounts and session tokens,
 * profile edits and pictures, uploaded videos, reshares, likes, follows, blocks, starred tracks,
 * reports, and the notifications those actions make. Every answer is computed from that state.
 * Lists are paged with limit and an "after" cursor; a deleted feed answers 404; refusals carry
 * the error codes BMResult maps (11001 e-mail taken, 11003 name taken, 12001 wrong password,
 * 12002 unknown or missing session token, 13001 no such account).
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DradenoStubServer extends StubServer {
    private static final int DEFAULT_LIMIT = 50;
    // Uploads come without a picture, so their feeds show this seed thumbnail.
    private static final String UPLOAD_THUMBNAIL = "thumb_a.jpg";

    private static class User {
        String id, name, email, password, bio, profile, cover, instagram, youtube, snapchat, soundcloud, external;
        JSONObject artist;
        boolean featured;
    }

    /** One posted video; its first entry is the post, later ones are reshares. */
    private static class Feed {
        String id, posterId, video, thumbnail, color, trackId;
        boolean featured, highlighted, deleted;
        int views;
        final Map<String, Long> likes = new LinkedHashMap<>();   // user id -> when
    }

    private static class Entry {
        String id, ownerId, fromId;
        Feed feed;
        long seq;
        boolean deleted;
    }

    private static class Note {
        String id, userId, actorId, message, entryId;
        double time;
    }

    private interface Render<T> {
        JSONObject json(T item) throws JSONException;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> tracks = new LinkedHashMap<>();   // catalogue and tracks sent along
    private final Map<String, Integer> appleBpm = new HashMap<>();
    private final List<Entry> entries = new ArrayList<>();      // newest first
    private final List<String[]> follows = new ArrayList<>();   // {follower, followed}, newest first
    private final Set<String> blocks = new HashSet<>();        // "blocker>blocked"
    private final Set<String> reports = new HashSet<>();       // "reporter>entry"
    private final Map<String, List<String>> stars = new HashMap<>();   // user -> track ids, newest first
    private final List<Note> notes = new ArrayList<>();        // newest first
    private long seq = 1000;

    public DradenoStubServer(int port) throws IOException {
        super(port);
        try {
            loadSeed();
        } catch (JSONException e) {
            throw new IOException("bad catalogue", e);
        }
    }

    private void loadSeed() throws JSONException {
        JSONArray seedUsers = catalogue.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject json = seedUsers.getJSONObject(i);
            User user = new User();
            user.id = json.getString("id");
            user.name = json.getString("name");
            user.email = json.getString("email");
            user.password = json.getString("password");
            user.profile = json.optString("profile", null);
            user.cover = json.optString("cover", null);
            user.bio = json.optString("bio", "");
            user.featured = json.optBoolean("featured");
            user.artist = json.optJSONObject("artist");
            user.instagram = json.optString("instagram", null);
            user.youtube = json.optString("youtube", null);
            user.soundcloud = json.optString("soundcloud", null);
            users.put(user.id, user);
        }
        JSONArray seedFollows = catalogue.getJSONArray("follows");
        for (int i = 0; i < seedFollows.length(); i++) {
            follows.add(new String[]{seedFollows.getJSONArray(i).getString(0), seedFollows.getJSONArray(i).getString(1)});
        }
        JSONArray seedTracks = catalogue.getJSONArray("tracks");
        for (int i = 0; i < seedTracks.length(); i++) {
            JSONObject seed = seedTracks.getJSONObject(i);
            JSONObject track = new JSONObject()
                    .put("provider", "dradeno")
                    .put("track_id", seed.getString("track_id"))
                    .put("title", seed.getString("title"))
                    .put("artist_name", seed.getString("artist_name"))
                    .put("preview_url", mediaUrl(seed.getString("preview")))
                    .put("thumbnail_url", mediaUrl(seed.getString("cover")))
                    .put("category_id", seed.getInt("category_id"))
                    .put("category_name", category(seed.getInt("category_id")).getString("title"))
                    .put("bpm", seed.getInt("bpm"))
                    .put("artist_id", seed.optString("artist_id", null))
                    .put("spotify_url", seed.optString("spotify_url", null))
                    .put("soundcloud_url", seed.optString("soundcloud_url", null))
                    .put("apple_url", seed.optString("apple_url", null));
            tracks.put(seed.getString("track_id"), track);
        }
        JSONArray songs = catalogue.getJSONArray("apple_songs");
        for (int i = 0; i < songs.length(); i++) {
            appleBpm.put(songs.getJSONObject(i).getString("id"), songs.getJSONObject(i).getInt("bpm"));
        }
        JSONArray seedFeeds = catalogue.getJSONArray("feeds");
        for (int i = seedFeeds.length() - 1; i >= 0; i--) {
            JSONObject json = seedFeeds.getJSONObject(i);
            Feed feed = new Feed();
            feed.id = json.getString("id");
            feed.posterId = json.getString("user");
            feed.trackId = json.getString("track");
            feed.video = json.getString("video");
            feed.thumbnail = json.getString("thumbnail");
            feed.color = json.getString("color");
            feed.featured = json.optBoolean("featured");
            feed.highlighted = json.optBoolean("highlighted");
            newEntry(feed.id, feed, feed.posterId, null);
        }
    }

    @Override
    JSONObject answer(String method, String path, Map<String, String> query, Map<String, String> headers, JSONObject body) throws Fail, JSONException, IOException {
        if (!path.startsWith("/api/")) {
            throw notFound();
        }
        String[] p = path.substring("/api/".length()).split("/");
        boolean post = "POST".equals(method);
        String authorization = headers.getOrDefault("authorization", "");
        // An unknown token counts as none; calls that need a user then refuse with 12002.
        User viewer = users.get(tokens.get(authorization.replaceFirst("^Bearer ", "")));
        switch (p[0]) {
            case "auth":
                if (post && p.length > 1) {
                    return signIn(p, body);
                }
                break;
            case "applemusic":
                return new JSONObject().put("token", catalogue.getString("apple_developer_token"));
            case "users":
                if (p.length > 1) {
                    return users(p, post, query, body, viewer);
                }
                break;
            case "feeds":
                return feeds(p, post, query, body, viewer);
            case "tracks":
                if (p.length > 2) {
                    return tracks(p, post, query, body, viewer);
                }
                break;
            case "browse":
                return browse(p, query, viewer);
            case "stickers":
                return stickers();
            case "rawmaterials":
                return page(rawMaterials(""), query, material -> material);
            case "notifications":
                User me = need(viewer);
                List<Note> mine = new ArrayList<>();
                for (Note note : notes) {
                    if (note.userId.equals(me.id) && !blocks.contains(me.id + ">" + note.actorId)) {
                        mine.add(note);
                    }
                }
                return page(mine, query, note -> note(note, me));
        }
        throw notFound();
    }

    //=== accounts ===//
    private JSONObject signIn(String[] p, JSONObject body) throws Fail, JSONException {
        User user;
        if (p[1].equals("signin")) {
            String name = body.optString("name").trim();
            user = name.contains("@") ? byEmail(name) : byName(name);
            if (user == null) {
                throw new Fail(404, 13001, "no such account");
            }
            if (!user.password.equals(body.optString("password"))) {
                throw new Fail(401, 12001, "invalid password");
            }
        } else if (p[1].equals("signup")) {
            String name = body.optString("name").trim();
            String email = body.optString("email").trim();
            if (name.isEmpty() || email.isEmpty() || body.optString("password").isEmpty()) {
                throw new Fail(400, 0, "name, email and password are needed");
            }
            if (byEmail(email) != null) {
                throw new Fail(409, 11001, "email exists");
            }
            if (byName(name) != null) {
                throw new Fail(409, 11003, "name is taken");
            }
            user = newUser(name, email);
            user.password = body.optString("password");
        } else if (p[1].equals("social") && p.length > 2) {
            // The sign-in service's token is taken as it is; the service itself is not rebuilt.
            String external = p[2] + ":" + body.getString("external_user_id");
            user = null;
            for (User each : users.values()) {
                if (external.equals(each.external)) {
                    user = each;
                }
            }
            if (user == null) {
                String email = body.optString("email").trim();
                if (!email.isEmpty() && byEmail(email) != null) {
                    throw new Fail(409, 11001, "email exists");
                }
                String name = body.getString("name");
                for (int n = 2; byName(name) != null; n++) {
                    name = body.getString("name") + n;
                }
                user = newUser(name, email);
                user.external = external;
                user.profile = body.optString("photo", null);
            }
        } else {
            throw notFound();
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return data(profile(user, user)).put("token", token);
    }

    private User newUser(String name, String email) {
        User user = new User();
        user.id = nextId("u");
        user.name = name;
        user.email = email;
        user.bio = "";
        users.put(user.id, user);
        return user;
    }

    private User byName(String name) {
        for (User user : users.values()) {
            if (user.name.equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static User need(User viewer) throws Fail {
        if (viewer == null) {
            throw new Fail(401, 12002, "session token expired");
        }
        return viewer;
    }

    //=== users ===//
    private JSONObject users(String[] p, boolean post, Map<String, String> query, JSONObject body, User viewer) throws Fail, JSONException, IOException {
        if (!post && p[1].equals("featured")) {
            return page(usersWhere(u -> u.featured && u != viewer && !blocked(viewer, u.id)), query, u -> profile(u, viewer));
        }
        if (!post && p[1].equals("search")) {
            String term = query.getOrDefault("q", "").trim().toLowerCase();
            return page(usersWhere(u -> !term.isEmpty() && u.name.toLowerCase().contains(term) && !blocked(viewer, u.id)), query, u -> profile(u, viewer));
        }
        User user = p[1].equals("me") ? need(viewer) : users.get(p[1]);
        if (user == null) {
            throw notFound();
        }
        String what = p.length > 2 ? p[2] : "";
        if (post) {
            User me = need(viewer);
            switch (what) {
                case "":
                    if (user != me) {
                        throw new Fail(403, 0, "not your profile");
                    }
                    editProfile(me, body);
                    return data(profile(me, me));
                case "follow":
                    follow(me, user, body.optBoolean("follow"));
                    return data(true);
                case "block":
                    blocks.add(me.id + ">" + user.id);
                    follows.removeIf(f -> (f[0].equals(me.id) && f[1].equals(user.id)) || (f[0].equals(user.id) && f[1].equals(me.id)));
                    return data(true);
            }
            throw notFound();
        }
        switch (what) {
            case "":
                JSONObject profile = profile(user, viewer);
                if (user.artist != null) {
                    JSONArray musics = new JSONArray();
                    for (String id : artistTracks(user)) {
                        musics.put(new JSONObject().put("type", "track").put("data", track(id, viewer)));
                    }
                    profile.put("musics", musics);
                }
                return data(profile);
            case "feeds":
                return page(visible(viewer, e -> e.ownerId.equals(user.id)), query, e -> feed(e, viewer));
            case "fanfeeds":
                return page(visible(viewer, e -> original(e) && user.id.equals(artistOf(e.feed))), query, e -> feed(e, viewer));
            case "following":
                return page(following(user), query, u -> profile(u, viewer));
            case "followers":
                return page(followers(user), query, u -> profile(u, viewer));
            case "tracks":
                List<String> ids = p.length > 3 && p[3].equals("starred") ? starsOf(user) : artistTracks(user);
                return page(ids, query, id -> track(id, viewer));
        }
        throw notFound();
    }

    private void editProfile(User me, JSONObject body) throws Fail, IOException {
        String name = body.optString("name", me.name).trim();
        User other = byName(name);
        if (name.isEmpty() || (other != null && other != me)) {
            throw new Fail(409, 11003, "name is taken");
        }
        me.name = name;
        me.bio = body.optString("bio", me.bio);
        me.instagram = body.optString("instagram", me.instagram);
        me.youtube = body.optString("youtube", me.youtube);
        me.soundcloud = body.optString("soundcloud", me.soundcloud);
        me.snapchat = body.optString("snapchat", me.snapchat);
        if (body.has("profile_image")) {
            me.profile = saveUpload(nextId(me.id + "_profile") + ".jpg", Base64.getMimeDecoder().decode(body.optString("profile_image")));
        }
        if (body.has("cover_image")) {
            me.cover = saveUpload(nextId(me.id + "_cover") + ".jpg", Base64.getMimeDecoder().decode(body.optString("cover_image")));
        }
    }

    private void follow(User me, User user, boolean follow) throws Fail {
        if (user == me) {
            throw new Fail(400, 0, "can't follow yourself");
        }
        if (follow && !follows(me.id, user.id)) {
            follows.add(0, new String[]{me.id, user.id});
            note(user.id, me, "started following you.", null);
        } else if (!follow) {
            follows.removeIf(f -> f[0].equals(me.id) && f[1].equals(user.id));
        }
    }

    private boolean follows(String follower, String followed) {
        for (String[] f : follows) {
            if (f[0].equals(follower) && f[1].equals(followed)) {
                return true;
            }
        }
        return false;
    }

    private List<User> following(User user) {
        List<User> list = new ArrayList<>();
        for (String[] f : follows) {
            if (f[0].equals(user.id)) {
                list.add(users.get(f[1]));
            }
        }
        return list;
    }

    private List<User> followers(User user) {
        List<User> list = new ArrayList<>();
        for (String[] f : follows) {
            if (f[1].equals(user.id)) {
                list.add(users.get(f[0]));
            }
        }
        return list;
    }

    private List<User> usersWhere(Predicate<User> which) {
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (which.test(user)) {
                list.add(user);
            }
        }
        return list;
    }

    private boolean blocked(User viewer, String userId) {
        return viewer != null && blocks.contains(viewer.id + ">" + userId);
    }

    private JSONObject profile(User user, User viewer) throws JSONException {
        JSONArray thumbnails = new JSONArray();
        for (Entry entry : visible(null, e -> e.ownerId.equals(user.id))) {
            if (thumbnails.length() < 3) {
                thumbnails.put(mediaUrl(entry.feed.thumbnail));
            }
        }
        int liked = 0;
        for (Entry entry : visible(null, this::original)) {
            liked += entry.feed.likes.containsKey(user.id) ? 1 : 0;
        }
        JSONObject count = new JSONObject()
                .put("following", following(user).size())
                .put("follower", followers(user).size())
                .put("like", liked)
                .put("track", starsOf(user).size());
        JSONObject json = new JSONObject()
                .put("id", user.id)
                .put("name", user.name)
                .put("profile_url", mediaUrl(user.profile))
                .put("cover_url", mediaUrl(user.cover))
                .put("bio", user.bio)
                .put("is_featured", user.featured)
                .put("bookmarked", viewer != null && follows(viewer.id, user.id))
                .put("instagram", user.instagram)
                .put("youtube", user.youtube)
                .put("snapchat", user.snapchat)
                .put("soundcloud", user.soundcloud)
                .put("count", count)
                .put("feed_thumbnail_urls", thumbnails);
        if (user == viewer) {
            json.put("email", user.email);
        }
        if (user.artist != null) {
            String video = mediaUrl(user.artist.optString("video", null));
            JSONObject userVideo = new JSONObject().put("count", visible(null, e -> original(e) && user.id.equals(artistOf(e.feed))).size());
            json.put("artist", new JSONObject().put("name", user.artist.getString("name")).put("artist_video_url", video).put("uservideo", userVideo))
                    .put("artist_video_url", video);
        }
        return json;
    }

    @Override
    String mediaUrl(String file) {
        // Pictures from a sign-in service are kept as the address it gave.
        return file != null && file.startsWith("http") ? file : super.mediaUrl(file);
    }

    //=== feeds ===//
    private JSONObject feeds(String[] p, boolean post, Map<String, String> query, JSONObject body, User viewer) throws Fail, JSONException, IOException {
        if (p.length == 1) {
            if (post) {
                return upload(need(viewer), body);
            }
            throw notFound();
        }
        if (!post && p[1].equals("home")) {
            User me = need(viewer);
            return page(visible(me, e -> e.ownerId.equals(me.id) || follows(me.id, e.ownerId)), query, e -> feed(e, me));
        }
        if (!post && p[1].equals("featured")) {
            return page(visible(viewer, e -> original(e) && e.feed.featured), query, e -> feed(e, viewer));
        }
        if (!post && p[1].equals("liked")) {
            User me = need(viewer);
            List<Entry> liked = visible(me, e -> original(e) && e.feed.likes.containsKey(me.id));
            liked.sort((a, b) -> Long.compare(b.feed.likes.get(me.id), a.feed.likes.get(me.id)));
            return page(liked, query, e -> feed(e, me));
        }
        Entry entry = null;
        for (Entry each : visible(null, e -> e.id.equals(p[1]))) {
            entry = each;
        }
        if (entry == null) {
            throw new Fail(404, 0, "feed deleted");
        }
        String what = p.length > 2 ? p[2] : "";
        if (!post) {
            if (what.isEmpty()) {
                entry.feed.views++;
                return data(feed(entry, viewer));
            }
            if (what.equals("reacts")) {
                return page(reacts(entry.feed, viewer), query, react -> react);
            }
            throw notFound();
        }
        User me = need(viewer);
        Feed feed = entry.feed;
        switch (what) {
            case "like":
                if (!body.optBoolean("like")) {
                    feed.likes.remove(me.id);
                } else if (!feed.likes.containsKey(me.id)) {
                    feed.likes.put(me.id, ++seq);
                    note(feed.posterId, me, "liked your groovo.", entry);
                }
                return data(true);
            case "report":
                reports.add(me.id + ">" + entry.id);
                return data(true);
            case "delete":
                if (!entry.ownerId.equals(me.id)) {
                    throw new Fail(403, 0, "not your feed");
                }
                // Deleting the post takes its reshares with it.
                if (original(entry)) {
                    feed.deleted = true;
                } else {
                    entry.deleted = true;
                }
                return data(true);
            case "reshare":
                Entry reshare = newEntry(nextId("r"), feed, me.id, entry.ownerId);
                note(entry.ownerId, me, "reshared your groovo.", reshare);
                return data(feed(reshare, me));
            case "highlight":
                if (!me.id.equals(artistOf(feed))) {
                    throw new Fail(403, 0, "only the track's artist highlights");
                }
                feed.highlighted = body.optBoolean("highlight");
                return data(true);
        }
        throw notFound();
    }

    private JSONObject upload(User me, JSONObject body) throws JSONException, IOException {
        Feed feed = new Feed();
        feed.id = nextId("f");
        feed.posterId = me.id;
        feed.video = saveUpload(feed.id + ".mp4", Base64.getMimeDecoder().decode(body.getString("b64encode_file")));
        feed.thumbnail = UPLOAD_THUMBNAIL;
        JSONObject track = body.optJSONObject("track");
        if (track != null && !track.optString("track_id").isEmpty()) {
            feed.trackId = track.getString("track_id");
            tracks.putIfAbsent(feed.trackId, track);
        }
        return new JSONObject().put("feed", feed(newEntry(feed.id, feed, me.id, null), me));
    }

    private Entry newEntry(String id, Feed feed, String ownerId, String fromId) {
        Entry entry = new Entry();
        entry.id = id;
        entry.feed = feed;
        entry.ownerId = ownerId;
        entry.fromId = fromId;
        entry.seq = ++seq;
        entries.add(0, entry);
        return entry;
    }

    private boolean original(Entry entry) {
        return entry.id.equals(entry.feed.id);
    }

    private String artistOf(Feed feed) {
        JSONObject track = feed.trackId == null ? null : tracks.get(feed.trackId);
        return track == null ? null : track.optString("artist_id", null);
    }

    /** Entries still there, leaving out those of users the viewer blocked or that it reported. */
    private List<Entry> visible(User viewer, Predicate<Entry> which) {
        List<Entry> list = new ArrayList<>();
        for (Entry entry : entries) {
            if (!entry.deleted && !entry.feed.deleted && !blocked(viewer, entry.ownerId)
                    && (viewer == null || !reports.contains(viewer.id + ">" + entry.id)) && which.test(entry)) {
                list.add(entry);
            }
        }
        return list;
    }

    private JSONObject feed(Entry entry, User viewer) throws JSONException {
        Feed feed = entry.feed;
        JSONObject total = new JSONObject()
                .put("like_count", feed.likes.size())
                .put("reshare_count", visible(null, e -> e.feed == feed && !original(e)).size())
                .put("view_count", feed.views);
        JSONObject json = new JSONObject()
                .put("reshare_id", entry.id)
                .put("feed_id", feed.id)
                .put("type", "video")
                .put("streaming_url", mediaUrl(feed.video))
                .put("feed_url", mediaUrl(feed.video))
                .put("thumbnail_url", mediaUrl(feed.thumbnail))
                .put("color", feed.color)
                .put("liked", viewer != null && feed.likes.containsKey(viewer.id))
                .put("blocked", blocked(viewer, entry.ownerId))
                .put("featured", feed.featured)
                .put("is_artist_highlighted", feed.highlighted)
                .put("profile", profile(users.get(entry.ownerId), viewer))
                .put("posted_by", profile(users.get(feed.posterId), viewer))
                .put("total", total);
        if (entry.fromId != null) {
            json.put("reshared_from", profile(users.get(entry.fromId), viewer));
        }
        if (feed.trackId != null) {
            json.put("track", track(feed.trackId, viewer));
        }
        return json;
    }

    /** Likes and reshares of a feed, newest first. */
    private List<JSONObject> reacts(Feed feed, User viewer) throws JSONException {
        TreeMap<Long, JSONObject> reacts = new TreeMap<>(Collections.reverseOrder());
        for (Map.Entry<String, Long> like : feed.likes.entrySet()) {
            if (!blocked(viewer, like.getKey())) {
                reacts.put(like.getValue(), new JSONObject().put("type", "like").put("profile", profile(users.get(like.getKey()), viewer)));
            }
        }
        for (Entry entry : visible(viewer, e -> e.feed == feed && !original(e))) {
            reacts.put(entry.seq, new JSONObject().put("type", "reshare")
                    .put("profile", profile(users.get(entry.ownerId), viewer))
                    .put("reshared_from", profile(users.get(entry.fromId), viewer)));
        }
        return new ArrayList<>(reacts.values());
    }

    //=== tracks ===//
    private JSONObject tracks(String[] p, boolean post, Map<String, String> query, JSONObject body, User viewer) throws Fail, JSONException {
        String id = p[1];
        if (post && p[2].equals("star")) {
            User me = need(viewer);
            JSONObject track = body.optJSONObject("track");
            if (!tracks.containsKey(id) && track == null) {
                throw notFound();
            }
            tracks.putIfAbsent(id, track);
            List<String> mine = starsOf(me);
            mine.remove(id);
            if (body.optBoolean("star")) {
                mine.add(0, id);
            }
            return data(true);
        }
        if (post) {
            throw notFound();
        }
        switch (p[2]) {
            case "feeds":
                return page(visible(viewer, e -> original(e) && id.equals(e.feed.trackId)), query, e -> feed(e, viewer));
            case "highlights":
                return page(visible(viewer, e -> original(e) && id.equals(e.feed.trackId) && e.feed.highlighted), query, e -> feed(e, viewer));
            case "beats":
                return data(beats(id));
            case "rawmaterials":
                return page(rawMaterials(id), query, material -> material);
        }
        throw notFound();
    }

    /** The track as the app reads it, with the viewer's star and the counts. */
    private JSONObject track(String id, User viewer) throws JSONException {
        JSONObject track = new JSONObject(tracks.get(id).toString());
        int collected = 0;
        for (List<String> starred : stars.values()) {
            collected += starred.contains(id) ? 1 : 0;
        }
        return track
                .put("collect", viewer != null && starsOf(viewer).contains(id))
                .put("feed_count", visible(viewer, e -> original(e) && id.equals(e.feed.trackId)).size())
                .put("total", new JSONObject().put("collect_count", collected).put("play_count", 0))
                .put("is_my_track", viewer != null && viewer.id.equals(track.optString("artist_id", null)));
    }

    private List<String> starsOf(User user) {
        return stars.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    private List<String> artistTracks(User user) {
        List<String> ids = new ArrayList<>();
        for (JSONObject track : tracks.values()) {
            if (user.id.equals(track.optString("artist_id", null))) {
                ids.add(track.optString("track_id"));
            }
        }
        return ids;
    }

    /**
     * Beats of the track's preview from its tempo: kicks on the even beats (the bar's first
     * strongest), snares on the odd ones, and every 0.1 s the energy of the last beat dying away.
     */
    private JSONObject beats(String id) throws Fail, JSONException {
        int bpm = appleBpm.getOrDefault(id, 0);
        if (tracks.containsKey(id)) {
            bpm = tracks.get(id).optInt("bpm", bpm);
        }
        if (bpm <= 0) {
            throw new Fail(404, 0, "no beat data for this track");
        }
        double seconds = catalogue.getDouble("preview_seconds");
        double beat = 60.0 / bpm;
        JSONArray kicks = new JSONArray(), kickVelocity = new JSONArray(), snares = new JSONArray(), snareVelocity = new JSONArray();
        for (int n = 0; n * beat < seconds; n++) {
            double time = Math.round(n * beat * 1000) / 1000.0;
            if (n % 2 == 0) {
                kicks.put(time);
                kickVelocity.put(n % 4 == 0 ? 1.0 : 0.8);
            } else {
                snares.put(time);
                snareVelocity.put(0.7);
            }
        }
        JSONArray energy = new JSONArray();
        for (int i = 0; i < seconds * 10; i++) {
            energy.put(Math.round(Math.exp(-6 * ((i / 10.0) % beat)) * 1000) / 1000.0);
        }
        return new JSONObject()
                .put("bpm", bpm)
                .put("kick_timing_s", kicks)
                .put("kick_velocity", kickVelocity)
                .put("snare_timing_s", snares)
                .put("snare_velocity", snareVelocity)
                .put("energy", energy);
    }

    /** Raw materials whose tags meet the mood of the track's category first, then the others. */
    private List<JSONObject> rawMaterials(String trackId) throws JSONException {
        JSONObject track = tracks.get(trackId);
        JSONArray moods = track == null || !track.has("category_id") ? new JSONArray() : category(track.getInt("category_id")).getJSONArray("tags");
        List<JSONObject> matching = new ArrayList<>(), others = new ArrayList<>();
        JSONArray seeds = catalogue.getJSONArray("raw_materials");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject seed = seeds.getJSONObject(i);
            JSONObject material = new JSONObject()
                    .put("id", seed.getInt("id"))
                    .put("type", seed.getString("type"))
                    .put("width", seed.getInt("width"))
                    .put("height", seed.getInt("height"))
                    .put("thumbnail_url", mediaUrl(seed.getString("thumbnail")))
                    .put("source_url", mediaUrl(seed.getString("source")))
                    .put("animatio_url", mediaUrl(seed.optString("animation", null)))
                    .put("color", seed.getString("color"))
                    .put("tags", seed.getJSONArray("tags"))
                    .put("duration", seed.optDouble("duration", 0));
            boolean match = false;
            for (int m = 0; m < moods.length(); m++) {
                match |= seed.getJSONArray("tags").toString().contains("\"" + moods.getString(m) + "\"");
            }
            (match ? matching : others).add(material);
        }
        matching.addAll(others);
        return matching;
    }

    //=== browse, stickers ===//
    private JSONObject category(int id) throws JSONException {
        JSONArray browse = catalogue.getJSONArray("browse");
        for (int i = 0; i < browse.length(); i++) {
            if (browse.getJSONObject(i).getInt("id") == id) {
                return browse.getJSONObject(i);
            }
        }
        return new JSONObject().put("title", "").put("tags", new JSONArray());
    }

    private JSONObject browse(String[] p, Map<String, String> query, User viewer) throws Fail, JSONException {
        if (p.length == 3 && p[2].equals("tracks")) {
            List<String> ids = new ArrayList<>();
            for (JSONObject track : tracks.values()) {
                if (p[1].equals(track.optString("category_id"))) {
                    ids.add(track.getString("track_id"));
                }
            }
            return page(ids, query, id -> track(id, viewer));
        }
        if (p.length != 1) {
            throw notFound();
        }
        JSONArray categories = new JSONArray();
        JSONArray browse = catalogue.getJSONArray("browse");
        for (int i = 0; i < browse.length(); i++) {
            JSONObject seed = browse.getJSONObject(i);
            int count = 0;
            for (JSONObject track : tracks.values()) {
                count += track.optInt("category_id", -1) == seed.getInt("id") ? 1 : 0;
            }
            categories.put(new JSONObject()
                    .put("id", String.valueOf(seed.getInt("id")))
                    .put("title", seed.getString("title"))
                    .put("thumbnail_url", mediaUrl(seed.getString("thumbnail")))
                    .put("count", count));
        }
        JSONObject data = new JSONObject().put("browse", categories);
        if (viewer != null && !starsOf(viewer).isEmpty()) {
            data.put("collected", track(starsOf(viewer).get(0), viewer));
        }
        return data(data);
    }

    private JSONObject stickers() throws JSONException {
        JSONArray packs = new JSONArray();
        JSONArray seeds = catalogue.getJSONArray("sticker_packs");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject seed = seeds.getJSONObject(i);
            JSONArray stickers = new JSONArray();
            JSONArray seedStickers = seed.getJSONArray("stickers");
            for (int s = 0; s < seedStickers.length(); s++) {
                JSONObject sticker = seedStickers.getJSONObject(s);
                stickers.put(new JSONObject()
                        .put("name", sticker.getString("name"))
                        .put("sid", sticker.getString("sid"))
                        .put("sudate", sticker.getString("sudate"))
                        .put("product_id", seed.getString("product_id"))
                        .put("is_new", seed.getInt("is_new"))
                        .put("origin_url", mediaUrl(sticker.getString("zip")))
                        .put("thumbnail_url", mediaUrl(sticker.getString("zip")))
                        .put("width", sticker.getInt("width"))
                        .put("height", sticker.getInt("height"))
                        .put("source", "Dradeno"));
            }
            packs.put(new JSONObject()
                    .put("id", seed.getInt("id"))
                    .put("product_id", seed.getString("product_id"))
                    .put("title", seed.getString("title"))
                    .put("active_icon_url", mediaUrl(seed.getString("active_icon")))
                    .put("inactive_icon_url", mediaUrl(seed.getString("inactive_icon")))
                    .put("is_new", seed.getInt("is_new"))
                    .put("sourceType", "Dradeno")
                    .put("stickers", stickers));
        }
        return new JSONObject().put("datas", packs);
    }

    //=== notifications ===//
    private void note(String userId, User actor, String message, Entry entry) {
        if (userId.equals(actor.id)) {
            return;
        }
        Note note = new Note();
        note.id = nextId("n");
        note.userId = userId;
        note.actorId = actor.id;
        note.message = actor.name + " " + message;
        note.entryId = entry == null ? null : entry.id;
        note.time = System.currentTimeMillis() / 1000.0;
        notes.add(0, note);
    }

    /** A notification row; its feed shows only while the feed is still there. */
    private JSONObject note(Note note, User viewer) throws JSONException {
        JSONObject actor = profile(users.get(note.actorId), viewer);
        JSONObject json = new JSONObject()
                .put("id", note.id)
                .put("announcement", false)
                .put("content", new JSONObject().put("profiles", new JSONArray().put(actor)).put("message", note.message))
                .put("left", new JSONObject().put("profile", actor))
                .put("link", new JSONObject().put("profile", actor))
                .put("timestamp", String.format(Locale.ROOT, "%.3f", note.time));
        for (Entry entry : visible(viewer, e -> e.id.equals(note.entryId))) {
            JSONObject feed = feed(entry, viewer);
            json.put("right", new JSONObject().put("feed", feed)).put("link", new JSONObject().put("feed", feed));
        }
        return json;
    }

    //=== answers ===//
    private <T> JSONObject page(List<T> items, Map<String, String> query, Render<T> render) throws JSONException {
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(DEFAULT_LIMIT)));
        int start = Integer.parseInt(query.getOrDefault("after", "0"));
        int end = Math.min(items.size(), start + limit);
        JSONArray datas = new JSONArray();
        for (int i = start; i < end; i++) {
            datas.put(render.json(items.get(i)));
        }
        JSONObject json = new JSONObject().put("datas", datas);
        return end < items.size() ? json.put("after", String.valueOf(end)) : json;
    }

    private static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private String nextId(String prefix) {
        return prefix + (++seq);
    }

    private static Fail notFound() {
        return new Fail(404, 0, "not found");
    }
}
