package com.dradeno.groovo.editor;

import android.content.Context;

import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Sample media for the editor: the files under the assets folder "sample" are copied once into the
 * app's files, where the editor can open them by path.
 */
public class Sample {
    private static final String TAG = "Sample";
    private static final String ASSET_DIR = "sample";

    /**
     * Copies the sample files that are not there yet and returns the folder holding them.
     */
    public static String initAssetFiles(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath() + "/";
        File folder = new File(rootPath + ASSET_DIR);
        folder.mkdirs();
        try {
            String[] names = context.getAssets().list(ASSET_DIR);
            if (names != null) {
                String[] assetPaths = new String[names.length];
                for (int i = 0; i < names.length; i++) {
                    assetPaths[i] = ASSET_DIR + "/" + names[i];
                }
                AppUtil.copyFilesFromAsset(context, assetPaths, rootPath);
            }
        } catch (IOException e) {
            Log.w(TAG, "can't list sample assets: " + e.getLocalizedMessage());
        }
        return folder.getAbsolutePath();
    }
}
