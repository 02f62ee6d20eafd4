/*
 * Keeps one shared instance that holds only an application context.
 */
package com.dradeno.groovo.manager;

import android.content.Context;

/**
 * Singleton created at start with the application context.
 */
public class BMEncryptionManager {
    private static final String TAG = "BMEncryptionManager";

    private static BMEncryptionManager mInstance;

    private Context mContext;

    public static synchronized BMEncryptionManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BMEncryptionManager();
        }
        // Reassigned on every call, not only the first, so the last caller's application context
        // is the one kept.
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    private BMEncryptionManager() {
    }
}
