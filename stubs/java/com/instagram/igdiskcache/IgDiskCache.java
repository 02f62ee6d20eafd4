// Stand-in for Instagram's ig-disk-cache (com.instagram.igdiskcache, not served): a disk cache of
// one stream per key, handing on to the served DiskLruCache 2.0.2 (keys as DiskLruCache takes them).
// A cache that cannot be opened holds nothing and takes nothing.
package com.instagram.igdiskcache;

import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class IgDiskCache {
    private static final String TAG = "IgDiskCache";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private DiskLruCache diskLruCache;

    public IgDiskCache(File directory, long maxSizeInBytes) {
        try {
            diskLruCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSizeInBytes);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "can't open " + directory + ": " + e);
        }
    }

    public boolean has(String key) {
        OptionalStream<SnapshotInputStream> in = get(key);
        if (in.isPresent()) {
            in.get().close();
            return true;
        }
        return false;
    }

    public OptionalStream<SnapshotInputStream> get(String key) {
        if (diskLruCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
                if (snapshot != null) {
                    return OptionalStream.of(new SnapshotInputStream(snapshot));
                }
            } catch (IOException e) {
                Log.w(TAG, "get " + key + ": " + e);
            }
        }
        return OptionalStream.absent();
    }

    /**
     * Absent while another edit of the same key is open.
     */
    public OptionalStream<EditorOutputStream> edit(String key) {
        if (diskLruCache != null) {
            try {
                DiskLruCache.Editor editor = diskLruCache.edit(key);
                if (editor != null) {
                    return OptionalStream.of(new EditorOutputStream(editor));
                }
            } catch (IOException e) {
                Log.w(TAG, "edit " + key + ": " + e);
            }
        }
        return OptionalStream.absent();
    }
}
