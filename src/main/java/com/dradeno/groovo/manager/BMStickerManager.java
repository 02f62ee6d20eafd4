/*
 * Keeps the current sticker pack list in one shared instance and starts thumbnail pre-downloads
 * for it. downloadStickerPacks does nothing until updateStickerPacks has stored a non-empty list.
 * It then copies each pack's product id onto its stickers, marks cached ones Ready and queues the
 * rest on the two-thread pre-download pool.
 */
package com.dradeno.groovo.manager;

import android.content.Context;
import android.glmediakit.glimage.sticker.BMSticker;

import com.dradeno.groovo.data.BMStickerPack;
import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.util.ArrayList;

public class BMStickerManager {
    private static final String TAG = "BMStickerManager";

    private static Context mContext;

    private ArrayList<BMStickerPack> mStickerPacks = new ArrayList<>();
    public boolean mIsLoaded;

    private static final BMStickerManager mInstacne = new BMStickerManager();

    public static BMStickerManager getInstance() {
        return mInstacne;
    }

    /**
     * Stores the context in a static field shared by all callers; the most recent call's context
     * is kept.
     */
    public static BMStickerManager getmInstacne(Context context) {
        mContext = context;
        return mInstacne;
    }

    private BMStickerManager() {
    }

    public void updateStickerPacks(ArrayList<BMStickerPack> stickerPacks) {
        // Keeps the caller's list object itself, so later changes by the caller show up here.
        mStickerPacks = stickerPacks;
        if(stickerPacks != null && stickerPacks.size() > 0) {
            mIsLoaded = true;
        }
        else {
            mIsLoaded = false;
        }


    }

    public void downloadStickerPacks() {
        if(mIsLoaded && mStickerPacks != null) {
            BMStickerDownloadManager downloadManager = BMStickerDownloadManager.getInstance();

            for (BMStickerPack sticker_pack : mStickerPacks) {

                for (BMSticker sticker : sticker_pack.getStickers()) {
                    // Sets the pack's id on the sticker before it is passed to isCachedThumbnail
                    // or queued for download.
                    sticker.product_id = sticker_pack.getProduct_id();
                    boolean isCached = BMResourceManager.getInstance().isCachedThumbnail(sticker);
                    if(isCached) {
                        sticker.thumbnailStatus = BMSticker.BMStickerStatus.Ready;
                    }
                    else {
                        // Returns at once; the sticker's status is updated later on a pool thread.
                        downloadManager.preDownloadStickerThumbnail(sticker);
                    }
                }
            }

        }
    }

    public ArrayList<BMStickerPack> getStickerPack() {
        return mStickerPacks;
    }

    public void printStickerCacheFile() {
        BMResourceManager.getInstance().getStickerPath();
    }

    /**
     * Deletes the whole sticker folder, like BMStickerDownloadManager.resetStickerFiles.
     */
    public void resetStickerFiles() {
        Log.d(TAG, "reset sticker files");
        String sticker_path = BMResourceManager.getInstance().getStickerPath();
        BMResourceManager.getInstance().removeFileOrDirectory(new File(sticker_path));
    }
}
