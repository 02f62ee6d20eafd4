// Stand-in for Answers (Crashlytics analytics, not served): events are written to the platform log,
// nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "purchase: " + event);
    }
}
