/*
 * Replacement for Apple's catalogue search API (GET /v1/catalog/{storefront}/search?term=..
 * &types=songs&limit=..&offset=..), which BMAppleMusicManager calls: it searches its own songs
 * (the seed catalogue's "apple_songs") for every word of the term in the title or artist, answers
 * with song resources shaped like the real ones (id, attributes.name, artistName, previews[].url,
 * artwork.url with {w}x{h}), gives a relative "next" link while more songs match, and asks for the
 * catalogue's developer token as a bearer token.
 */
package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppleMusicStubServer extends StubServer {
    private static final int DEFAULT_LIMIT = 25;

    public AppleMusicStubServer(int port) throws IOException {
        super(port);
    }

    @Override
    JSONObject answer(String method, String path, Map<String, String> query, Map<String, String> headers, JSONObject body) throws Fail, JSONException {
        // Only this exact header value passes; Apple instead checks the bearer value as a signed
        // developer token (a JWT).
        if (!("Bearer " + catalogue.getString("apple_developer_token")).equals(headers.get("authorization"))) {
            throw new Fail(401, 0, "Unauthorized");
        }
        String[] p = path.split("/");
        if (p.length != 5 || !p[1].equals("v1") || !p[2].equals("catalog") || !p[4].equals("search")) {
            throw new Fail(404, 0, "Not Found");
        }
        String storefront = p[3];
        String term = query.getOrDefault("term", "").trim().toLowerCase();
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(DEFAULT_LIMIT)));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));

        List<JSONObject> found = new ArrayList<>();
        JSONArray songs = catalogue.getJSONArray("apple_songs");
        for (int i = 0; i < songs.length() && !term.isEmpty(); i++) {
            JSONObject song = songs.getJSONObject(i);
            String text = (song.getString("name") + " " + song.getString("artistName")).toLowerCase();
            boolean all = true;
            for (String word : term.split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(song);
            }
        }

        // No match, or no songs asked for, gives an empty "results".
        JSONObject results = new JSONObject();
        // Only songs are searched; Apple's search also answers other types, such as albums and
        // artists, which get no group here.
        if (!found.isEmpty() && query.getOrDefault("types", "").contains("songs")) {
            JSONArray data = new JSONArray();
            int end = Math.min(found.size(), offset + limit);
            for (int i = offset; i < end; i++) {
                data.put(song(found.get(i), storefront));
            }
            JSONObject page = new JSONObject()
                    .put("href", searchHref(storefront, term, limit, offset))
                    .put("data", data);
            if (end < found.size()) {
                page.put("next", searchHref(storefront, term, limit, end));
            }
            results.put("songs", page);
        }
        return new JSONObject().put("results", results);
    }

    private JSONObject song(JSONObject song, String storefront) throws JSONException {
        // Width and height are fixed at 100; Apple reports the artwork's largest available size.
        JSONObject artwork = new JSONObject()
                .put("url", mediaUrl(song.getString("artwork")) + "?size={w}x{h}")
                .put("width", 100)
                .put("height", 100);
        JSONObject attributes = new JSONObject()
                .put("name", song.getString("name"))
                .put("artistName", song.getString("artistName"))
                .put("previews", new JSONArray().put(new JSONObject().put("url", mediaUrl(song.getString("preview")))))
                .put("artwork", artwork);
        // Apple's song resource has many more attributes, such as album name and duration; only
        // these are sent.
        return new JSONObject()
                .put("id", song.getString("id"))
                .put("type", "songs")
                .put("href", "/v1/catalog/" + storefront + "/songs/" + song.getString("id"))
                .put("attributes", attributes);
    }

    private static String searchHref(String storefront, String term, int limit, int offset) {
        return "/v1/catalog/" + storefront + "/search?term=" + URLEncoder.encode(term, StandardCharsets.UTF_8)
                + "&types=songs&limit=" + limit + "&offset=" + offset;
    }
}
