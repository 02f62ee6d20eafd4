/*
 * User or artist profile mapped from JSON by Gson, with the artist's music list built separately
 * from the musics array. The string and array overloads both end in create(JSONObject). Invalid
 * JSON text gives null, an array element that is not an object is skipped, and a profile counts as
 * an artist when its artist object is present.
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

public class BMProfile implements Serializable {
    static final String TAG = BMProfile.class.getSimpleName();
    /**
     * Built on first use by getGson and shared by all create calls.
     */
    public static Gson mGson;
    private static Gson getGson() {
        if (mGson == null) {
            mGson = new GsonBuilder().create();
        }
        return mGson;
    }

    /**
     * Filled from the musics key by create(JSONObject), not by Gson's field mapping.
     */
    public ArrayList<BMMusic> artistMusicList;
    public String id;
    public String name;
    public String profile_url;
    public String cover_url;
    public String email;
    public String bio;
    public boolean is_featured;
    public ArrayList<String> feed_thumbnail_urls;
    public boolean bookmarked;
    public BMArtist artist;
    public boolean promoted;
    public String instagram;
    public String youtube;
    public String snapchat;
    public String soundcloud;
    public BMProfileCount count;
    public String artist_video_url;


    public BMProfile() {
    }

    /**
     * Artist status depends only on whether the JSON had an artist object.
     */
    public boolean isArtist() {
        return artist != null;
    }

    /**
     * Text that is not valid JSON is logged and gives null.
     */
    public static BMProfile create(String string) {
        BMProfile profile = null;
        try {
            JSONObject jsonObject = new JSONObject(string);
            profile = BMProfile.create(jsonObject);
        } catch (JSONException e) {
            Log.w(TAG, "error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return profile;
    }

    /**
     * Elements that are not objects are logged and skipped, and the rest keep their order.
     */
    public static ArrayList<BMProfile> create(JSONArray jsonArray) {
        ArrayList<BMProfile> profiles = new ArrayList<>();
        for(int ii = 0; ii < jsonArray.length(); ii++) {
            JSONObject obj = null;
            try {
                obj = jsonArray.getJSONObject(ii);
                BMProfile profile = BMProfile.create(obj);
                profiles.add(profile);
            } catch (JSONException e) {
                Log.w(TAG, "error json: " + String.valueOf(obj));
                Log.w(TAG, "error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return profiles;
    }

    /**
     * If reading musics throws, the warning is logged and the Gson-mapped profile is returned
     * without the music list.
     */
    public static BMProfile create(JSONObject jsonData) {
        BMProfile profile = null;
        try {
            Gson gson = getGson();
            // Gson ignores the musics key because no field has that name; it is handled below.
            profile = gson.fromJson(jsonData.toString(), BMProfile.class);
            JSONArray musics = BMUtils.getJSONArray(jsonData,"musics");
            // With no musics array, artistMusicList stays as Gson left it.
            if (musics != null) {
                profile.artistMusicList = BMMusic.create(musics);
            }
        } catch (JSONException e) {
            Log.w(TAG, "error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return profile;
    }
}
