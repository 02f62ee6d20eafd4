// Stand-in for Fabric (not served): starts the given kits; the Crashlytics stand-in needs no start,
// so this only logs which kits were asked for.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Crashlytics... kits) {
        Log.d(TAG, "kits: " + kits.length);
    }
}
