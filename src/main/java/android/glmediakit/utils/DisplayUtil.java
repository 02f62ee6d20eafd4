/*
 * Reads the context's display metrics into a static field and logs their size and density; the
 * field stays null until initialize runs, and each later call replaces it.
 */
package android.glmediakit.utils;

import android.content.Context;
import android.groovo.videoeditor.utils.Log;
import android.util.DisplayMetrics;

/**
 * Keeps the display metrics of the device, read once at start-up.
 */
public class DisplayUtil {
    private static final String TAG = "DisplayUtil";

    private static DisplayMetrics sDisplayMetrics;

    private DisplayUtil() {
    }

    public static void initialize(Context context) {
        sDisplayMetrics = context.getResources().getDisplayMetrics();
        Log.d(TAG, "display: " + sDisplayMetrics.widthPixels + "x" + sDisplayMetrics.heightPixels
                + ", density: " + sDisplayMetrics.density);
    }
}
