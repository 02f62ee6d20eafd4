// Stand-in for Crashlytics (not served): the crash-reporting kit. Nothing is reported anywhere;
// log() writes to the platform log and works whether or not Fabric.with() was called.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, String.valueOf(msg));
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
