/*
 * Music entry that holds either an album or a track, chosen by its type string. create maps the
 * JSON with Gson, then fills the album or track from the data key according to type, ignoring
 * case. The array form runs create on each element and collects the results in order.
 */
package com.dradeno.groovo.data;

import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMMusic implements Serializable {
    private static final String TAG = BMMusic.class.getSimpleName();
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_TRACK = "track";

    /**
     * Built on first use by getGson and shared by every create call.
     */
    public static Gson mGson;
    private static Gson getGson() {
        if (mGson == null) {
            mGson = new GsonBuilder().create();
        }
        return mGson;
    }
    public String type;
    public BMTrack track;
    public BMAlbum album;
    public BMMusic() {}
    /**
     * A JSONException while reading data is logged, and the Gson-mapped object is still returned,
     * possibly without its album or track.
     */
    public static BMMusic create(JSONObject jsonData) {
        BMMusic music = null;
        try {
            Gson gson = getGson();
            music = gson.fromJson(jsonData.toString(), BMMusic.class);
            // Albums are mapped by Gson from the "data" string. Tracks go through
            // BMTrack.initWithDradeno instead.
            if (music.type.equalsIgnoreCase(TYPE_ALBUM)) {
                // The album data is read through BMUtils.getString and parsed a second time by
                // Gson as JSON text. When it is null, the album stays as Gson mapped it.
                String data = BMUtils.getString(jsonData, "data");
                if (data != null) {
                    music.album = gson.fromJson(data, BMAlbum.class);
                }
            } else if (music.type.equalsIgnoreCase(TYPE_TRACK)) {
                // The track is rebuilt by initWithDradeno only when data is an object; otherwise
                // the Gson-mapped track stays.
                JSONObject data = BMUtils.getJSONObject(jsonData, "data");
                if (data != null) {
                    music.track = new BMTrack();
                    music.track.initWithDradeno(data);
                }
            } else {
                // An unknown type is only logged, and the object is returned with album and track
                // as Gson mapped them.
                Log.w(TAG, "type error.: " + jsonData.toString());
            }

        } catch (JSONException e) {
            Log.w(TAG, "error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return music;
    }
    /**
     * An element that is not a JSON object is logged and skipped, so the list can be shorter than
     * the array.
     */
    public static ArrayList<BMMusic> create(JSONArray jsonArray) {
        ArrayList<BMMusic> bmMusicArrayList = new ArrayList<>();
        for(int ii = 0; ii < jsonArray.length(); ii++) {
            JSONObject obj = null;
            try {
                obj = jsonArray.getJSONObject(ii);
                BMMusic music = BMMusic.create(obj);
                bmMusicArrayList.add(music);
            } catch (JSONException e) {
                Log.w(TAG, "error json: " + String.valueOf(obj));
                Log.w(TAG, "error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return bmMusicArrayList;
    }
}
