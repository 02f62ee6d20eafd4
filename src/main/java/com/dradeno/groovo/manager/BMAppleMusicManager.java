package com.dradeno.groovo.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.utils.BMConstant;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Song search in the Apple Music catalogue. Results come as pages of
 * COUNT_APPLEMUSIC_LOAD_TRACK songs; nextUrl is the catalogue's link to the next page, null on
 * the last one. The developer token comes from the app's server.
 */
public class BMAppleMusicManager {
    private static final String TAG = "BMAppleMusicManager";
    // Overrides R.string.apple_music_api_url, so tests and the start command can point at their server.
    private static final String PROPERTY_API_URL = "apple.music.api.url";

    private static final BMAppleMusicManager mInstance = new BMAppleMusicManager();

    public static BMAppleMusicManager getInstance() {
        return mInstance;
    }

    private BMAppleMusicManager() {
    }

    private SharedPreferences getPref() {
        return BMMainApplication.getContext().getSharedPreferences(BMConstant.NAME_PREF_DRADENO, Context.MODE_PRIVATE);
    }

    private String apiUrl() {
        return System.getProperty(PROPERTY_API_URL, BMMainApplication.getContext().getString(R.string.apple_music_api_url));
    }

    /**
     * Fetches the developer token from the app's server and keeps it for the searches.
     */
    public void refreshToken() {
        BMResult result = BMResult.requestDradenoApi(AndroidNetworking.get(BMDradenoManager.getInstance().apiUrl("applemusic/token")), "applemusic_token");
        if (result.isSuccess()) {
            getPref().edit().putString(BMConstant.KEY_APPLEMUSIC_TOKEN, BMUtils.getString(result.getResult(), "token")).apply();
        } else {
            Log.w(TAG, "no apple music token.");
        }
    }

    public BMResult<BMTrack> searchTrack(String term) {
        ANRequest.GetRequestBuilder builder = AndroidNetworking.get(apiUrl() + "search")
                .addQueryParameter("term", term)
                .addQueryParameter("types", "songs")
                .addQueryParameter("limit", String.valueOf(BMConstant.COUNT_APPLEMUSIC_LOAD_TRACK));
        return search(builder, "applemusic_search");
    }

    /**
     * nextUrl is the link a former page gave, relative to the catalogue's host.
     */
    public BMResult<BMTrack> searchNext(String nextUrl) {
        return search(AndroidNetworking.get(URI.create(apiUrl()).resolve(nextUrl).toString()), "applemusic_search_next");
    }

    @SuppressWarnings("unchecked")
    private BMResult<BMTrack> search(ANRequest.GetRequestBuilder builder, String apiName) {
        if (getPref().getString(BMConstant.KEY_APPLEMUSIC_TOKEN, null) == null) {
            refreshToken();
        }
        String token = getPref().getString(BMConstant.KEY_APPLEMUSIC_TOKEN, "");
        builder.addHeaders(Collections.singletonMap("Authorization", "Bearer " + token));

        BMResult<BMTrack> result = BMResult.requestDradenoApi(builder, apiName);
        ArrayList<BMTrack> tracks = new ArrayList<>();
        if (result.isSuccess()) {
            // No match gives an empty "results".
            JSONObject songs = BMUtils.getJSONObject(BMUtils.getJSONObject(result.getResult(), "results"), "songs");
            if (songs != null) {
                try {
                    tracks = BMTrack.Companion.CreateAppleTracks(songs.getJSONArray("data"));
                } catch (JSONException e) {
                    result.setErrorForce(apiName + ": " + e.getLocalizedMessage());
                }
                result.nextUrl = BMUtils.getString(songs, "next");
            }
        }
        result.datas = tracks;
        return result;
    }
}
