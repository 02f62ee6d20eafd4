/*
 * No-op store: put always reports failure and getBitmap always misses.
 */
package com.github.lorronix.apngview;

import android.graphics.Bitmap;

public class BMRawDiskCache implements BMDiskCache {
    @Override
    public boolean put(String key, Bitmap bm) {
        return false;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return null;
    }
}
