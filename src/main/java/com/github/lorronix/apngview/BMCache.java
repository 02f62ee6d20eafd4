/*
 * Keeps decoded bitmaps in a process-wide two-level cache: an in-memory LRU sized in kilobytes,
 * plus a disk cache that is built on a background thread. initCache must run before put or get,
 * because both use memoryCache without a null check. It wipes the disk directory synchronously and
 * only then schedules creation of the disk cache, so each start begins with an empty disk store.
 * Until that background task assigns diskCache, put and get use memory alone, and lookups always
 * try memory before disk.
 */
package com.github.lorronix.apngview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.io.File;

public class BMCache {

    private final static String TAG = BMCache.class.getSimpleName();

    int cacheSize;
    private LruCache<String, Bitmap> memoryCache;
    private final static BMCache instance = new BMCache();

    private final static String DISK_CACHE_SUBDIR = "sticker_thumbnail_cache_ig";
    private final static long DISK_CACHE_SIZE = 1024 * 1024 * 1024; // 1 GB
    private final static int DISK_CACHE_COUNT = 20000;
    private volatile BMDiskCache diskCache;
    private final Object diskCacheLock = new Object();
    private boolean diskCacheStarting = false;
    Context context;
    private boolean enableDiskCache;

    public static BMCache getInstance() {
        return instance;
    }

    public void initCache(Context context) {

        instance.context = context;

        final Context finalContext = context;

        enableDiskCache = true;

        // Heap limit in kilobytes. Half of it becomes the LRU budget, so a 256 MB heap gives
        // 262144 KB and a 131072 KB budget.
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

        // memory cache size in kilobytes
        int cacheSize = (int) maxMemory / 2;
        Log(String.format("maxMemory: %d, cacheSize: %d", (int)  maxMemory, cacheSize));
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in kilobytes to match the budget unit, so a 100x100
                // ARGB_8888 bitmap (40000 bytes) counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };

        File diskCacheLocation = getDiskCacheDir(context, DISK_CACHE_SUBDIR);

        deleteDiskCache();

        Dispatcher.runOnBack(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; diskCache is volatile, so put and get on other threads
                // see the finished instance once it is assigned.
                diskCache = new BMIgDiskCache(finalContext, diskCacheLocation, DISK_CACHE_SIZE);
                Log("create diskcache : " + diskCache.toString());
            }
        });
    }

    public void put(String key, Bitmap bmp) {

        // An existing memory entry is kept rather than replaced, while the disk cache is still
        // written on every call once it exists.
        if (memoryCache.get(key) == null) {
            memoryCache.put(key, bmp);
        }

        if (enableDiskCache && diskCache != null) {
            diskCache.put(key, bmp);
        }

    }

    public Bitmap get(String key) {

        Bitmap bitmap = null;
        Log("key : " + key);
        bitmap = memoryCache.get(key);
        if (bitmap == null) {
            if (enableDiskCache && diskCache != null) {
                // A disk hit is returned without being copied into memory, so later requests for
                // the same key read the disk again.
                bitmap = diskCache.getBitmap(key);
                if (bitmap != null) {
                    Log("get from diskcache");
                }
            }
        }else{
            Log("get from memory cache");
        }
        return bitmap;
    }

    private static void Log(String message) {
        if (true) {
            Log.d(TAG, "[BMCache]" + " : " + message);
        }

    }

    /**
     * Builds the path <app cache dir>/<uniqueName> without creating the directory.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String path = context.getCacheDir().getPath();
        File file = new File(path + File.separator + uniqueName);
        Log("file path: " + file.getAbsolutePath());
        return file;
    }

    public void deleteDiskCache() {
        Log("remove cache data");
        // Reads the context field that initCache assigns, so that field must be set before this
        // runs.
        File diskCacheFolder = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
        BMUtils.printFilesList(diskCacheFolder);
        BMUtils.removeFileOrDirectory(diskCacheFolder);
    }
}
