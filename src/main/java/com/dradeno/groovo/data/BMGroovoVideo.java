/*
 * Feed video model, mapped from server JSON by Gson with the track rebuilt through
 * BMTrack.initWithDradeno, or created locally for a new upload with a random id and status None.
 * Parceling writes the object as Gson JSON and reads it back through create and copyGroovo,
 * leaving out the export path and URI. BMResourceManager supplies the file locations for upload,
 * cache, thumbnail and export, keyed on this object. After an upload, updateUploadedGroovo moves
 * the internal file to the server copy's cache path and takes the server copy's fields.
 */
package com.dradeno.groovo.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMGroovoVideo implements Parcelable {
    private final static String TAG = BMGroovoVideo.class.getSimpleName();

    /**
     * Fallback size used by getWidth and getHeight when the stored value is 0.
     */
    private final static float DEFAULT_WIDTH = 720f;
    private final static float DEFAULT_HEIGHT = 1280F;

    /**
     * One Gson instance shared by create and getJasonInfo. It has no adapters, so JSON keys match
     * field names such as feed_id and reshared_from.
     */
    private static Gson gson = new GsonBuilder().create();

    /**
     * Rebuilds the object from the JSON string stored by writeToParcel, through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<BMGroovoVideo> CREATOR = new Parcelable.Creator<BMGroovoVideo>() {
        @Override
        public BMGroovoVideo createFromParcel(Parcel source) {
            return new BMGroovoVideo(source);
        }

        @Override
        public BMGroovoVideo[] newArray(int size) {
            return new BMGroovoVideo[size];
        }
    };

    public enum BMGroovoVideoUploadStatus {
        None,
        Uploading,
        Failed,
        Uploaded
    }

    public long uploadProgress;
    /**
     * Gson uses the no-argument constructor, so objects built from server JSON start as Uploaded
     * unless the JSON has an uploadStatus. createNewGroovo sets None for a fresh local video.
     */
    public BMGroovoVideoUploadStatus uploadStatus = BMGroovoVideoUploadStatus.Uploaded;
    public Uri mExportedUri;

    public String  reshare_id;
    public String feed_id;
    public String type;
    public String streaming_url;
    public String feed_url;
    public String thumbnail_url;
    public boolean liked;
    public boolean incorrect;
    public boolean blocked;
    public boolean featured;
    public boolean is_rm;
    public boolean is_artist_highlighted;
    public int expires;
    public int startTime;
    public float width;
    public float height;
    public BMProfile reshared_from;
    public BMProfile profile;
    public BMProfile posted_by;
    public BMFeedExposedInfo total;
    public BMTrack track;


    public String mExportedPath;
    private JSONObject shareInfo;

    public BMGroovoVideo() {
    }
    /**
     * Reads the one string written by writeToParcel. If it fails to parse, the exception is only
     * printed and this object keeps its defaults, including status Uploaded.
     */
    public BMGroovoVideo(Parcel inj) {
        String source = inj.readString();
        try {
            BMGroovoVideo groovo = BMGroovoVideo.create(new JSONObject(source));
            // Fields that copyGroovo does not list, such as uploadProgress, expires and color,
            // stay at their defaults.
            copyGroovo(groovo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Gson fills every field whose name matches a key. If reading the track throws, the warning is
     * logged and the object is returned with the track Gson mapped.
     */
    public static BMGroovoVideo create(JSONObject json) {
        BMGroovoVideo groovo  = BMGroovoVideo.gson.fromJson(json.toString(), BMGroovoVideo.class);
        JSONObject trackJson = null;
        try {
            if (json.has("track")) {
                trackJson = json.getJSONObject("track");
                // A track object with at most one key keeps the Gson-mapped value instead of going
                // through initWithDradeno.
                if (trackJson.length() > 1) {
                    BMTrack track = new BMTrack();
                    track.initWithDradeno(trackJson);
                    groovo.track = track;
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "can't make track. error json: " + String.valueOf(trackJson));
            e.printStackTrace();
        }
        return groovo;
    }
    /**
     * An element that fails to parse is printed and left out, so the result can be shorter than
     * the array. The rest keep their order.
     */
    public static ArrayList<BMGroovoVideo> create(JSONArray json) {
        ArrayList<BMGroovoVideo> groovoList = new ArrayList<>();
        for (int ii = 0; json.length() > ii; ii++) {
            try {
                JSONObject jsonObject = json.getJSONObject(ii);
                BMGroovoVideo groovo = BMGroovoVideo.create(jsonObject);
                groovoList.add(groovo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groovoList;
    }
    /**
     * Builds a local video that is not yet uploaded. feed_id is a random uuid, and reshare_id
     * holds the same uuid behind an invalid_ prefix; both stay until updateUploadedGroovo copies
     * the server's ids. The profile is the app manager's current one, and counters start at zero.
     */
    public static BMGroovoVideo createNewGroovo() {
        BMGroovoVideo video = new BMGroovoVideo();
        String uuid = BMUtils.randomUuid();
        video.uploadStatus = BMGroovoVideoUploadStatus.None;
        video.uploadProgress = 0;
        video.feed_id = uuid;
        video.reshare_id = String.format("invalid_%s", uuid);
        video.profile = BMAppManager.getInstance().getProfile();
        video.total = new BMFeedExposedInfo();
        return video;
    }
    /**
     * Where the file waits for upload, as BMResourceManager derives it from this object.
     */
    public String getInternalVideoPath() {
        String path = BMResourceManager.getInstance().getSavingPathForUploading(this);
        return path;
    }
    /**
     * True only after mExportedPath is set; the path is not carried across a Parcel.
     */
    public boolean isExternalVideoPath() {
        return mExportedPath != null;
    }
    public String getExternalVideoPath() {
        return mExportedPath;
    }
    /**
     * Returns a newly generated path without storing it, so mExportedPath is left unchanged.
     */
    public String generateExternalVideoPath() {
        String path = BMResourceManager.getInstance().generateExternalSavingPath(this);
        Log.d(TAG, "path: " + path);
        return path;
    }
    /**
     * Folder that downloadGroovoToCacheFolder writes into.
     */
    public String getCachedVideoFolderPath() {
        String path = BMResourceManager.getInstance().groovoCacheDir.getAbsolutePath();
        return path;
    }
    public String getCachedVideoPath() {
        return BMResourceManager.getInstance().getCachedVideoPath(this);
    }
    /**
     * True when a file already exists at getCachedVideoPath.
     */
    public boolean isCachedVideo() {
        File file = new File(this.getCachedVideoPath());
        boolean exist = file.exists();
        Log.d(TAG, "exist: " + exist);
        return exist;
    }
    public String getInternalThumbnailPath() {
        return BMResourceManager.getInstance().getThumbnailPath(this);
    }
    String color;                           // 初期カラー情報
    Integer intColor;
    /**
     * A non-null color string wins and is parsed again on every call. Otherwise a random color is
     * chosen on the first call and kept in intColor, so later calls return the same one.
     */
    public int getIntColor() {
        if (this.color != null) {
            this.intColor = BMUIUtils.getColor(this.color);
        }

        if (intColor == null) {
            this.intColor = BMUIUtils.getRandomColor();
        }

        return this.intColor;
    }
    /**
     * Zero means unset, for example when the JSON had no width, and gives 720. getHeight does the
     * same with 1280.
     */
    public float getWidth() {
        if (this.width == 0) {
            return DEFAULT_WIDTH;
        }
        return this.width;
    }
    public float getHeight() {
        if (this.height == 0) {
            return DEFAULT_HEIGHT;
        }
        return this.height;
    }

    /**
     * Merges the server's copy of a just-uploaded video into this local one. The file move runs
     * first, while this object still carries its local ids, so the source path comes from the
     * local video and the destination from the server copy. The move result is only logged, and
     * the fields below are taken even if the move fails.
     */
    public void updateUploadedGroovo(BMGroovoVideo video) {
        this.moveInteralToCacheVideo(this, video);
        this.uploadStatus = BMGroovoVideoUploadStatus.Uploaded;
        this.reshare_id = video.reshare_id;
        this.feed_id = video.feed_id;
        this.streaming_url = video.streaming_url;
        this.feed_url = video.feed_url;
        this.thumbnail_url = video.thumbnail_url;
        this.profile = video.profile;
        this.reshared_from = video.reshared_from;
        this.posted_by = video.posted_by;
        this.liked = video.liked;
        this.total = video.total;
        this.track = video.track;
        this.startTime = video.startTime;
        this.width = video.width;
        this.height = video.height;
        this.featured = video.featured;
    }
    /**
     * Called only by the Parcel constructor. Unlike updateUploadedGroovo, it also takes type,
     * incorrect, blocked, is_rm, is_artist_highlighted and shareInfo, and it moves no files.
     */
    private void copyGroovo(BMGroovoVideo video) {
        this.uploadStatus = video.uploadStatus;
        this.reshare_id = video.reshare_id;
        this.feed_id = video.feed_id;
        this.type = video.type;
        this.streaming_url = video.streaming_url;
        this.feed_url = video.feed_url;
        this.thumbnail_url = video.thumbnail_url;
        this.profile = video.profile;
        this.reshared_from = video.reshared_from;
        this.posted_by = video.posted_by;
        this.total = video.total;
        this.liked = video.liked;
        this.incorrect = video.incorrect;
        this.blocked = video.blocked;
        this.featured = video.featured;
        this.is_rm = video.is_rm;
        this.is_artist_highlighted = video.is_artist_highlighted;
        this.track = video.track;
        this.startTime = video.startTime;
        this.width = video.width;
        this.height = video.height;
        this.shareInfo = video.shareInfo;
    }
    /**
     * The move result is only written to the log, and callers go on either way.
     */
    private void moveInteralToCacheVideo(BMGroovoVideo internalVideo, BMGroovoVideo cachedVideo) {
        String fromPath = internalVideo.getInternalVideoPath();
        String toPath = cachedVideo.getCachedVideoPath();
        boolean success = BMResourceManager.getInstance().moveFile(fromPath, toPath);
        Log.d(TAG, "success: " + success);
    }

    /**
     * Builds a download of feed_url into the cache folder as feed_id.mp4 and passes it to
     * BMResult.builtRequestDradenoApi under the name download_feed. The existence check only logs;
     * it does not skip building the request.
     */
    public BMResult downloadGroovoToCacheFolder() {
        String path = getCachedVideoPath();
        File file = new File(path);
        Log.d(TAG, "exist: " + file.exists());
        ANRequest.DownloadBuilder request = AndroidNetworking.download(this.feed_url, getCachedVideoFolderPath(), getCachedFileName());
        ANRequest anRequest = request.build();
        anRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
            }
        });

        return BMResult.builtRequestDradenoApi(anRequest,"download_feed");
    }
    /**
     * Cache file name. String concatenation turns a null feed_id into null.mp4.
     */
    public String getCachedFileName() {
        return feed_id + ".mp4";
    }

    /**
     * Built fresh on each call from feed_id and the size, and the shareInfo field is neither read
     * nor set. The three lists are stored as the string [] rather than as arrays. Width and height
     * are whole-number strings from getWidth and getHeight, so an unset width gives 720.
     */
    public JSONObject getShareInfo(){
        JSONObject result = new JSONObject();
        try {
            result.put("filter_list",new JSONArray().toString());
            result.put("sticker_list",new JSONArray().toString());
            result.put("giphy_list",new JSONArray().toString());
            result.put("txid", BMUtils.SafeString(feed_id));
            result.put("type","video");
            result.put("image","");
            result.put("width", String.format("%d",(int)getWidth()));
            result.put("height",String.format("%d",(int)getHeight()));
        }
        catch (Exception e) {
            Log.w(TAG,"can't generate shareInfo");
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Leaves the export path and URI out of the JSON; this object keeps both.
     */
    public String getJasonInfo() {
        // 書き出し先のパスとURIはシリアライズしない
        String exportedPath = mExportedPath;
        Uri exportedUri = mExportedUri;
        mExportedPath = null;
        mExportedUri = null;

        // Gson skips the static fields and writes every instance field, including uploadStatus and
        // uploadProgress.
        String json = BMGroovoVideo.gson.toJson(this, BMGroovoVideo.class);
        // Both values are put back after serializing, so the object is unchanged once this
        // returns.
        mExportedPath = exportedPath;
        mExportedUri = exportedUri;
        return json;
    }

    public void setShareInfoWithSourceItem(BMGroovoData dataList) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads this one string back, so any field that getJasonInfo leaves out
     * or copyGroovo skips is lost in transit.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // jsonのstringとして保存
        dest.writeString(this.getJasonInfo());
    }
}
