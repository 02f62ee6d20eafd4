package com.dradeno.groovo.editor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds saved videos to the device's media store, so they show in the gallery.
 */
public class MediaSaver {
    private static final String TAG = "MediaSaver";

    /**
     * Where the camera and gallery keep videos: DCIM/Camera on the shared storage.
     */
    public static final String DIRECTORY =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";

    public interface OnMediaSavedListener {
        void onMediaSaved(Uri uri);

        void onFaied(Uri uri, String cause);
    }

    private final ContentResolver mContentResolver;

    public MediaSaver(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * A title from the time taken, for example VID_20200131_235959.
     */
    public static String createVideoFileName(long dateTaken) {
        SimpleDateFormat format = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss", Locale.US);
        return format.format(new Date(dateTaken));
    }

    /**
     * Inserts the video's row with the given columns and copies the file into it. The listener hears the new row's uri, or the
     * collection's uri and the cause when the insert or the copy fails.
     */
    public void addVideo(String path, ContentValues values, OnMediaSavedListener listener) {
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        String cause = null;
        try {
            // The media store keeps the file's path itself: the row goes in without it and the
            // video is written through the new row.
            ContentValues row = new ContentValues(values);
            row.remove(MediaStore.MediaColumns.DATA);
            uri = mContentResolver.insert(collection, row);
            if (uri != null) {
                try (OutputStream out = mContentResolver.openOutputStream(uri)) {
                    Files.copy(new File(path).toPath(), out);
                }
            }
        } catch (Exception e) {
            cause = e.getLocalizedMessage();
            // A row the video could not be written into is removed again.
            if (uri != null) {
                mContentResolver.delete(uri, null, null);
                uri = null;
            }
        }
        if (uri == null) {
            Log.e(TAG, "failed to add video: " + path + ", " + cause);
            if (listener != null) {
                listener.onFaied(collection, cause != null ? cause : "insert failed");
            }
            return;
        }
        Log.d(TAG, "video added: " + path + " -> " + uri);
        if (listener != null) {
            listener.onMediaSaved(uri);
        }
    }
}
