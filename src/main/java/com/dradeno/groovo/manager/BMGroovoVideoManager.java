/*
 * Keeps a list of the user's posted videos saved as JSON in shared preferences, uploads each new
 * entry on one background thread, and copies finished videos into the device's media store. The
 * first call to getInstance(Context) stores the context and starts a thread that loads the list,
 * so other calls made before then see no list or a null context. addPublicVideo puts the entry at
 * the front of the list, saves it, and queues a BMGroovoVideoUploadTask. That task calls
 * uploadGroovoVideo and saves the list again so the new status is stored. saveToAlbum copies a
 * local or downloaded file and then registers it through updateMediaInfo.
 */
package com.dradeno.groovo.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.core.PriorityThreadFactory;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.editor.MediaSaver;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.BMMediaUtils;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BMGroovoVideoManager {
    /**
     * Volatile because the init thread started in getInstance(Context) assigns this field while
     * other threads read it. The reference is replaced on each load, so code that locks on it
     * locks on whichever list is current at that moment.
     */
    private volatile ArrayList<BMGroovoVideo> publicGroovoVideos;
    private Context mContext;

    private final static BMGroovoVideoManager instance = new BMGroovoVideoManager();
    public static BMGroovoVideoManager getInstance() {
        return instance;
    }
    /**
     * Only the first call that finds no stored context keeps its context and starts loading the
     * list. Later calls return the same instance without starting another load.
     */
    public static BMGroovoVideoManager getInstance(Context context) {
        if( instance.mContext == null ) {
            instance.mContext = context;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    instance.init();
                }
            });

            thread.start();

        }
        return instance;
    }


    private final static String TAG=BMGroovoVideoManager.class.getSimpleName();

    private final boolean ENABLE_UPLOADTEST = false;


    private ThreadPoolExecutor mUploadThreadPoolExecutor;

    private static int KEEP_ALIVE_TIME = 0;
    private static TimeUnit KEEP_ALIVE_TIME_UNIT;

    private static LinkedBlockingQueue<Runnable> mUploadQueue;


    /**
     * Builds one executor with a core and maximum size of 1 over an unbounded queue, so uploads
     * run one at a time in the order they were queued. A keep-alive of 0 seconds has no effect
     * because the one thread is a core thread.
     */
    private BMGroovoVideoManager() {
        Log.d(TAG, "initialized");
        PriorityThreadFactory factory=null;


        try {
            mUploadQueue = new LinkedBlockingQueue<Runnable>();
            factory = new PriorityThreadFactory(10);
        } catch (Exception e) {
            Log.w(TAG,"can't created priority");
            e.printStackTrace();
        }

        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        /*
         * Creates a thread pool manager
         */
        mUploadThreadPoolExecutor = new ThreadPoolExecutor(
                1,
                1,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mUploadQueue,
                factory);


    }

    /**
     * Synchronized so that this method and the lazy load in addPublicVideo do not both build the
     * list at once. If the saved list is empty after loading, no upload can still be pending, so
     * leftover upload files are deleted.
     */
    private synchronized void init() {
        if( publicGroovoVideos == null ) {
            loadPublicGroovoVideos();
        }

        if( publicGroovoVideos != null && publicGroovoVideos.size() == 0 ) {
            removeAllUploadFolder();
        }
    }

    public ArrayList<BMGroovoVideo> getPublicGroovoVideos() {
        return publicGroovoVideos;
    }

    /**
     * Returns null when no context has been stored, which happens when only the no-argument
     * getInstance has been called so far.
     */
    private SharedPreferences getPreference() {
        if( mContext != null ) {
            return mContext.getSharedPreferences("groovovideomanager", Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * If there are no preferences, the key is missing, the value is empty, or parsing fails, the
     * field ends up as a new empty list, never null. This method replaces the field even when a
     * list is already loaded.
     */
    public void loadPublicGroovoVideos() {
        Log.i( TAG, "loadPublicGroovoVideos: " + publicGroovoVideos);
        SharedPreferences prefs = getPreference();
        if( prefs != null ) {

                try {
                    String json = prefs.getString("publicVideos", null);

                    if (json != null && json.length() > 0) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<BMGroovoVideo>>() {
                        }.getType();

                        ArrayList<BMGroovoVideo> videos = gson.fromJson(json, listType);

                        if (videos != null) {
                            publicGroovoVideos = videos;
                            Log.d(TAG, "loaded groovo count: " + videos);
                        }
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i( TAG, " Exception publicGroovoVideos: " + publicGroovoVideos);
                    publicGroovoVideos = null;
                }
        }

        if( publicGroovoVideos == null ) {
            publicGroovoVideos = new ArrayList<BMGroovoVideo>();

        }

    }

    private void uploadGroovoVideosQueue() {
        ArrayList<BMGroovoVideo> videos = new ArrayList<>();
        for (int i = 0; i < publicGroovoVideos.size(); i++) {
            BMGroovoVideo groovoVideo = publicGroovoVideos.get(i);
            if (groovoVideo.uploadStatus != BMGroovoVideo.BMGroovoVideoUploadStatus.Uploaded ) {
                videos.add(groovoVideo);
            } else {
                Log.d(TAG, "index: " + i + ", feedid: " + groovoVideo.feed_id + " is uplaoded!!!" );
            }
        }
    }

    /**
     * Saves the whole list as JSON under the same key that loadPublicGroovoVideos reads. apply()
     * writes to disk in the background. Callers lock on the list before calling, so the JSON
     * reflects one consistent state of the list.
     */
    public void savePublicGroovoVideos( final ArrayList<BMGroovoVideo> videos ) {
        Log.d( TAG, "");

        SharedPreferences prefs = getPreference();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String json=null;

        if( videos != null ) {
            Gson gson = new Gson();
            json = gson.toJson(videos);
        }
        // "json" is null ->removed....
        prefsEditor.putString("publicVideos", json);
        prefsEditor.apply();
    }


    public boolean deleteGroovo( final BMGroovoVideo groovoVideo ) {
        return BMDradenoManager.getInstance().deleteFeed( groovoVideo );
    }

    public BMGroovoVideo reshareGroovo( final BMGroovoVideo groovoVideo ) {
        return BMDradenoManager.getInstance().reshareFeed( groovoVideo );
    }

    /**
     * Reads the current track and music seek position from the shared BMGroovoData at posting
     * time. Later edits there therefore do not change this entry.
     */
    public void addPublicVideo( final BMGroovoVideo groovoVideo ) {
        BMGroovoData data = BMGroovoData.getInstance();
        groovoVideo.track = data.audioTrack;



        // The seek time is also copied onto the track itself, so the track carries its own start
        // offset when it is sent with the upload.
        groovoVideo.startTime = data.mAudioData.getMusicSeekTimeMs();
        if (groovoVideo.track != null) {
            groovoVideo.track.setStartTime((float) groovoVideo.startTime);
        }
        // get thumbnail...
        String srcPath = groovoVideo.getInternalVideoPath();
        Log.d( TAG, "getting filepath:" + srcPath );
        File file = new File( srcPath);
        boolean exist = file.exists();

        Log.d( TAG, "file exist: " + exist );

        // The thumbnail is the first frame of the internal video file, saved where
        // BMResourceManager expects to find it. The same path is read again in
        // uploadGroovoVideoAsMultipart.
        String thumbPath = BMResourceManager.getInstance().getThumbnailPath(groovoVideo);
        Bitmap bitmap = BMMediaUtils.getFirstFrame( srcPath);

        boolean isSave = BMMediaUtils.saveBitmapToFile(bitmap, thumbPath);
        Log.d( TAG, "is saved: "+ bitmap );

        groovoVideo.posted_by= BMAppManager.getInstance().getProfile();

        // Loads the list if it has not been loaded yet. This covers calls made before the init
        // thread finishes, and it locks on the manager just as init does.
        synchronized( this ) {
            if( publicGroovoVideos == null ) {
                loadPublicGroovoVideos();
            }
        }

        synchronized( publicGroovoVideos ) {
            // New entries go to index 0 so the list stays newest-first. The list is saved before
            // the upload is queued, so the entry is still there after a restart even if the upload
            // never runs.
            publicGroovoVideos.add(0, groovoVideo);
            savePublicGroovoVideos(publicGroovoVideos);


            // The task is handed to the upload executor from a background thread, not from the
            // caller's thread.
            BMDispatcher.runOnBack(new Runnable() {
                @Override
                public void run() {
                    BMGroovoVideoUploadTask uploadTask = new BMGroovoVideoUploadTask(groovoVideo);
                    Log.d(TAG, "add public video and uploadThreadPool");
                    mUploadThreadPoolExecutor.execute(uploadTask);
                }
            });
        }
    }


    /**
     * Uses the same lock and save order as the other code that changes the list.
     */
    private void removePublicVideo(  final BMGroovoVideo groovoVideo) {
        synchronized (publicGroovoVideos) {
            publicGroovoVideos.remove( groovoVideo );
            savePublicGroovoVideos(publicGroovoVideos);
        }
    }


    /**
     * Runs synchronously and returns only when the request has finished, which is why it is called
     * from the single upload thread. It sends the locale fields, the track data or a silent flag,
     * and the file contents as a JSON body. It returns whether the server call succeeded.
     */
    public boolean uploadGroovoVideo( final BMGroovoVideo groovoVideo ) {
        String reshareId=groovoVideo.reshare_id;
        Log.d( TAG, "resharedId: " + reshareId);
        File file = new File( groovoVideo.getInternalVideoPath() );
        Log.d( TAG, "upload video path: " + file.getAbsolutePath() );

        BMDradenoManager buzzManager = BMDradenoManager.getInstance();

        String url = buzzManager.uploadVideoUrl();

        HashMap<String, Object> parameters = new HashMap<>();
        String lang = BMUtils.countryCodeLanguage();
        String tz = BMUtils.timeZone();
        String locale = BMUtils.countryCodeLocale();

        parameters.put("lang", lang);
        parameters.put("timezone", tz );
        parameters.put("locale", locale);
        if( groovoVideo.track != null ) {
            BMTrack track = groovoVideo.track;
            boolean isSliencdTrack = track.isSilentTrack();
            // A silent track sends only silent=true, and its track dictionary is left out.
            if( isSliencdTrack ) {
                parameters.put( "silent", true );
            } else {
                parameters.put("track", track.generateDataDic());
            }
        }

        Log.d(TAG, "================= try to upload video........");

        AndroidNetworking.enableLogging();

        // The whole file is read into one string before the request is built, so memory use grows
        // with the video's size.
        String encoded = BMUtils.getStringFile( file );

        parameters.put( "b64encode_file", encoded );

        // json upload
        JSONObject jsonObject = new JSONObject();
        try {
            for ( String key : parameters.keySet() ) {
                jsonObject.put( key, parameters.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ANRequest request = AndroidNetworking.post(url)
                .addHeaders( buzzManager.getAuthorizedHeader() )
                .addJSONObjectBody(jsonObject) // posting json
                .build();

        // The status is set to Uploading and observers are told before the request starts, so the
        // UI shows the entry as in progress straight away.
        groovoVideo.uploadStatus = BMGroovoVideo.BMGroovoVideoUploadStatus.Uploading;
        BMNotificationManager.getInstance().notify(groovoVideo.reshare_id, null);


        request.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                // Progress is stored in tenths of a percent (0–1000). For example, 500 of 1000
                // bytes gives 500 * 1000 / 1000 = 500, and that value is logged because 500 % 50
                // == 0. Only callbacks whose byte count is a multiple of 10 update the stored
                // progress.
                if( bytesUploaded % 10 ==  0 ) {
                    long progress = bytesUploaded * 1000 / totalBytes;
                    if( progress % 50 == 0) {
                        Log.d(TAG, "uploading: " + bytesUploaded + ", total: " + totalBytes + ", progress: " + progress );
                    }
                    groovoVideo.uploadProgress = progress;

                    BMNotificationManager.getInstance().notify(groovoVideo.reshare_id, null);
                }
            }
        });

        // upload...
        BMResult reuslt = BMResult.builtRequestDradenoApi(request, "upload_feed");


        Log.d(TAG, "result from response end==============");
        // The status becomes Uploaded even if the "feed" object cannot be parsed. In that case
        // updateUploadedGroovo receives null.
        if( reuslt.isSuccess()) {
            BMGroovoVideo updatedGroovoVideo = null;
            try {
                JSONObject feedObject = reuslt.getResult().getJSONObject("feed");
                updatedGroovoVideo = BMGroovoVideo.create(feedObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            groovoVideo.uploadStatus = BMGroovoVideo.BMGroovoVideoUploadStatus.Uploaded;
            groovoVideo.updateUploadedGroovo( updatedGroovoVideo );
        } else {
            // On failure, progress is reset and the status becomes Failed. The entry stays in the
            // list and is saved by the upload task.
            groovoVideo.uploadProgress = 0;
            groovoVideo.uploadStatus = BMGroovoVideo.BMGroovoVideoUploadStatus.Failed;
        }

        // Uses the reshare id read at the start of this method, so the final notification goes to
        // the same key as the earlier ones.
        BMNotificationManager.getInstance().notify(reshareId, null);

        return reuslt.isSuccess();
    }

    public boolean uploadGroovoVideoAsMultipart( final BMGroovoVideo groovoVideo ) {
        groovoVideo.uploadStatus = BMGroovoVideo.BMGroovoVideoUploadStatus.Uploading;

        String resharedId=groovoVideo.reshare_id;
        Log.d( TAG, "resharedId: " + resharedId);
        File file = new File( groovoVideo.getInternalVideoPath() );
        Log.d( TAG, "upload video path: " + file.getAbsolutePath() );


        HashMap<String, String> headerValues = new HashMap<>();
        BMDradenoManager buzzManager = BMDradenoManager.getInstance();

        JSONObject parameters = groovoVideo.getShareInfo();
        String lang = BMUtils.countryCodeLanguage();
        String tz = BMUtils.timeZone();
        String locale = BMUtils.countryCodeLocale();

        try {
            parameters.put("lang", lang);
            parameters.put("timezone", tz );
            parameters.put("locale", locale);
        } catch (Exception e) {
            Log.w(TAG,"can't generate shareInfo");
            e.printStackTrace();
        }



        HashMap<String, Boolean> trackFilters = new HashMap<>();

        if( groovoVideo.track != null ) {
            groovoVideo.track.generateDataDic();
        }

        Bitmap bitmap  = BMMediaUtils.getBitmap(BMResourceManager.getInstance().getThumbnailPath(groovoVideo));
        if( bitmap != null  ) {
            BMMediaUtils.resizeMaxSize(bitmap, 256.0f);
            BMMediaUtils.encodeBase64FromBitmap( bitmap );
        }

        buzzManager.uploadVideoUrl();

        return true;
    }

    /**
     * Called from init when the saved list is empty, and returns whatever BMResourceManager
     * reports.
     */
    public boolean removeAllUploadFolder() {
        Log.d(TAG, "no public video. remove all upload data");
        boolean removeSucces = BMResourceManager.getInstance().removeUploadFiles();
        Log.d(TAG, "success: " + removeSucces );
        return removeSucces;
    }

    /**
     * The methods are called from background threads or from the UI-thread media callback, not
     * from one fixed thread.
     */
    public interface BMSavingListener {
        void setProgress( int progress );
        void failed( String reason );
        void compelted( String path );
    }

    /**
     * An entry that already has an external path has its earlier export path and URI cleared
     * first, so a new copy gets a fresh path and media-store record. The copy runs on a new
     * thread.
     */
    public void saveToAlbum( final BMGroovoVideo groovoVideo, final BMSavingListener listener ) {
        Log.d(TAG, "iscached: " + groovoVideo.isCachedVideo());
        if ( groovoVideo.isExternalVideoPath() ) {
            groovoVideo.mExportedPath = null;
            groovoVideo.mExportedUri = null;

        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String localPath = BMResourceManager.getInstance().getSavingPathForUploading(groovoVideo);
                File file = new File( localPath );

                // try the local upload file first
                if( file.exists() ) {
                    boolean success = false;
                    try {
                        success = saveToAlbum(groovoVideo, localPath, listener);
                        if( !success ) {
                            return;
                        }
                    } catch( Exception ex ) {
                        Log.w(TAG,"saving error in local path: ");
                        ex.printStackTrace();
                    }
                    if( success ) {
                        Log.d(TAG, "save success local path: " );
                        return;
                    }
                }

                // otherwise download the uploaded video to the cache folder
                if( groovoVideo.uploadStatus == BMGroovoVideo.BMGroovoVideoUploadStatus.Uploaded ) {
                    BMResult result = groovoVideo.downloadGroovoToCacheFolder();
                    if( !result.isSuccess() ) {
                        Log.d(TAG, "save error by network" );
                        listener.failed(BMMainApplication.getContext().getResources().getString(R.string.FAILED_TO_EXPORT));
                        return;
                    }

                    saveToAlbum(groovoVideo, groovoVideo.getCachedVideoPath(), listener);
                } else {
                    listener.failed( BMMainApplication.getContext().getResources().getString(R.string.FAILED_TO_EXPORT) );
                }
            }
        });

        thread.start();
    }

    private boolean saveToAlbumFromCache( BMGroovoVideo groovoVideo, final BMSavingListener listener) {
        String exportPath = groovoVideo.generateExternalVideoPath();
        String srcPath = groovoVideo.getCachedVideoPath();
        boolean copied = BMResourceManager.getInstance().copyFile( srcPath, exportPath );
        Log.d( TAG, "success: " + copied+ ", output: " + exportPath);
        if( copied ) {
            groovoVideo.mExportedPath = exportPath;
            updateMediaInfo(groovoVideo, listener);
        } else {
            listener.failed( "can't saving file");
        }

        return copied;

    }

    /**
     * Copies srcPath to a newly generated external path. On success it records that path and
     * registers it with the media store, which later calls the listener. On failure it calls the
     * listener's failed method here.
     */
    private boolean saveToAlbum( BMGroovoVideo groovoVideo, String srcPath, final BMSavingListener listener ) {
        String exportPath = groovoVideo.generateExternalVideoPath();
        boolean copied = BMResourceManager.getInstance().copyFile( srcPath, exportPath );
        Log.d( TAG, "success: " + copied+ ", output: " + exportPath);
        if( copied ) {
            groovoVideo.mExportedPath = exportPath;
            updateMediaInfo(groovoVideo, listener);
        } else {
            listener.failed( BMMainApplication.getContext().getResources().getString(R.string.FAILED_TO_EXPORT) );
        }

        return copied;

    }



    /**
     * Builds media-store metadata for the exported file. The title is "GROOVO_" followed by the
     * current time in yyyyMMdd_HHmmss form.
     */
    private void updateMediaInfo( final BMGroovoVideo groovoVideo, final BMSavingListener listener) {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        String title = "GROOVO_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);

        final String path = groovoVideo.getExternalVideoPath();
        int width = (int) groovoVideo.getWidth();
        int height = (int) groovoVideo.getHeight();

        // Uses 10000 ms if the real duration cannot be read.
        long duration = 10000;
        try {
            duration= BMMediaUtils.getVideoDuration(mContext, path);
        } catch (Exception e) {
            Log.w(TAG,"error duration: " + e.getLocalizedMessage() );
            e.printStackTrace();
        }

        Log.d( TAG, "before duration: " + duration);

        final ContentValues v = new ContentValues(11);
        v.put("width", width);
        v.put("height", height);
        v.put("title", title);
        v.put("_display_name", title);
        // datetaken is in milliseconds, while date_modified is stored in seconds. For example,
        // 5,500 ms becomes 5 after integer division.
        v.put("datetaken", dateTaken);
        v.put("date_modified", dateTaken / 1000);
        v.put("mime_type", "video/mp4");
        v.put("duration", duration);
        v.put("_data", path);

        // The media store is updated on the UI thread. Its callbacks record the new URI and finish
        // the save by calling the listener.
        MediaSaver mediaSaver = new MediaSaver(this.mContext.getContentResolver());

        //Ensures that these things run on the UI Thread...
        BMAppManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaSaver.addVideo(path, v, new MediaSaver.OnMediaSavedListener(){
                    @Override
                    public void onMediaSaved( Uri uri ) {
                        groovoVideo.mExportedUri = uri;
                        listener.compelted( path );
                        Log.d( TAG, "path: " + path );
                        Log.d( TAG, "uri: " + uri );
                    }

                    @Override
                    public void onFaied(Uri uri, final String message ) {
                        listener.failed( message );
                        Log.d( TAG, "falied: " + uri + ", message: " + message  );

                    }
                });
            }
        });
    }

    /**
     * Inner class, so it uses the manager's list and lock. It runs on the single upload thread. If
     * the video file is gone, the entry is dropped and the list saved. Otherwise the video is
     * uploaded and the list saved again, which persists its new status.
     */
    public class BMGroovoVideoUploadTask implements Runnable {
        /**
         * name is never assigned by either constructor.
         */
        public String name;
        public BMGroovoVideo groovoVideo;
        private BMGroovoVideoUploadTask() {
            Log.d( "init not arg constructor");
        }

        public BMGroovoVideoUploadTask(BMGroovoVideo groovoVideo) {
            this.groovoVideo = groovoVideo;
        }

        @Override
        public void run() {
            // drop videos whose file no longer exists
            if ( !new File( groovoVideo.getInternalVideoPath()).exists() ) {
                synchronized( publicGroovoVideos ) {
                    publicGroovoVideos.remove( groovoVideo );
                    savePublicGroovoVideos( publicGroovoVideos );
                }
                Log.w( TAG, "remove not exist video.");
                return;
            }

            // The upload's result is not used here. Its status has already been written onto the
            // entry, and the save below stores it.
            uploadGroovoVideo( groovoVideo );
            synchronized( publicGroovoVideos ) {
                savePublicGroovoVideos( publicGroovoVideos );
            }
        }
    }
}
