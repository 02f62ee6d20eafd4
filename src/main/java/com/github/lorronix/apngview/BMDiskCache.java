/*
 * Disk bitmap store: put reports success; getBitmap returns null when absent.
 */
package com.github.lorronix.apngview;

import android.graphics.Bitmap;

public interface  BMDiskCache {
    boolean put(String key, Bitmap bm);
    Bitmap getBitmap(String key);
}
