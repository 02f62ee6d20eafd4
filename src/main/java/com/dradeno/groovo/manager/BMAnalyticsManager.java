/*
 * Singleton that writes each named event as an INFO line in the Crashlytics log, tagged
 * BMAnalyticsManager. getInstance(Context) creates it; the no-argument getInstance returns null
 * until that has run.
 */
package com.dradeno.groovo.manager;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Records named analytics events through Crashlytics.
 */
public class BMAnalyticsManager {
    private static final String TAG = "BMAnalyticsManager";

    public static final String CrashKey = "CrashReport";
    public static final String CrashValue = "CrashValue";

    // Event names
    public enum ANALYTICS_KEY {
        NotificationView_Entered
    }

    // Screens an event comes from
    public enum VALUE_VIEW {
        detail,
        profile,
        discovery
    }

    private static BMAnalyticsManager mInstance;

    private Context mContext;

    public static synchronized BMAnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BMAnalyticsManager();
        }
        // Each call swaps in the application context, so an Activity passed in is not held on to.
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public static BMAnalyticsManager getInstance() {
        return mInstance;
    }

    private BMAnalyticsManager() {
    }

    public void SendEventWithName(String eventName) {
        // Only the event name is recorded.
        Crashlytics.log(android.util.Log.INFO, TAG, "event: " + eventName);
    }
}
