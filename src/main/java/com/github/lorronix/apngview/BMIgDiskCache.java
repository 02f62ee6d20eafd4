/*
 * Implements the disk bitmap store on IgDiskCache, saving each bitmap as PNG under its key and
 * decoding it back through the entry's file descriptor. Entries are write-once: put skips keys
 * already present, so the first bitmap stored for a key stays.
 */
package com.github.lorronix.apngview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.instagram.igdiskcache.EditorOutputStream;
import com.instagram.igdiskcache.IgDiskCache;
import com.instagram.igdiskcache.OptionalStream;
import com.instagram.igdiskcache.SnapshotInputStream;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class BMIgDiskCache implements BMDiskCache {

    private final static String TAG = BMIgDiskCache.class.getSimpleName();

    private static final int DEFAULT_DISK_CACHE_SIZE_PERCENT = 60;
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 100;     // bytes
    private IgDiskCache mDiskCache;
    private static final int DEFAULT_MEM_CACHE_CAP = 10;
    private Context mContext;

    public BMIgDiskCache(Context context, File cacheDir, long diskCacheSize) {
        // The size cap comes from BMUtils.getCacheSizeInBytes with a 0.6 share of the volume. For
        // example, a diskCacheSize of 1 GB on a 32 GB volume stays 1 GB with 4 GB free, but drops
        // to 256 MB, half the free space, with 512 MB free.
        mDiskCache = new IgDiskCache(cacheDir, BMUtils.getCacheSizeInBytes(cacheDir, DEFAULT_DISK_CACHE_SIZE_PERCENT / 100f, diskCacheSize));
    }

    private Bitmap getBitmapFromDiskCache(String key) {
        Bitmap bmp = null;
        OptionalStream<SnapshotInputStream> in = mDiskCache.get(key);
        if (in.isPresent()) {
            try {
                FileDescriptor fd = in.get().getFD();
                // Decodes straight from the entry's file. A null result from unreadable data is
                // returned as a miss.
                bmp = BitmapFactory.decodeFileDescriptor(fd);
            } catch (IOException ioe) {
                Log.e(TAG, "getBitmapFromDiskCache - " + ioe);
            } finally {
                // Closes the snapshot stream after both success and error.
                BMUtils.closeQuietly(in.get());
            }
        }
        return bmp;
    }

    private void addBitmapToCache(String key, Bitmap bmp) {
        if (key == null || bmp == null) {
            return;
        }

        if (!mDiskCache.has(key)) {

            OptionalStream<EditorOutputStream> os = mDiskCache.edit(key);
            if (os.isPresent()) {
                    try {
                        // PNG is lossless, so the 70 has no effect; commit publishes the entry.
                        bmp.compress(Bitmap.CompressFormat.PNG, 70, os.get());
                        os.get().commit();
                    } catch (Exception e) {
                        Log.e(TAG, "addBitmapToCache - " + e);
                    } finally {
                        // Discards the edit if compress or commit threw, so no partial entry
                        // remains; after a successful commit it does nothing.
                        os.get().abortUnlessCommitted();
                    }
                }
        }
    }

    @Override
    public boolean put(String key, Bitmap bm) {
        addBitmapToCache(key, bm);
        // True when an entry for the key is present in the disk cache after the store.
        return key != null && bm != null && mDiskCache.has(key);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return getBitmapFromDiskCache(key);
    }
}
