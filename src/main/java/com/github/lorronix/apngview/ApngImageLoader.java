package com.github.lorronix.apngview;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Entry point for loading APNG stickers from local files.
 */
public class ApngImageLoader {
    private static final String TAG = ApngImageLoader.class.getSimpleName();

    private static final ApngImageLoader instance = new ApngImageLoader();

    private Context mContext;

    public static ApngImageLoader getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns a drawable for the file, not decoded yet (see ApngDrawable.prepare), or null when
     * there is no such file.
     */
    public ApngDrawable loadApngFromFile(String path) {
        if (path == null || !new File(path).isFile()) {
            Log.w(TAG, "no apng file: " + path);
            return null;
        }
        return new ApngDrawable(path);
    }
}
