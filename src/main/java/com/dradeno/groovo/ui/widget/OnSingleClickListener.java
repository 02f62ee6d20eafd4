/*
 * Drops any click that arrives within 600 ms of the previous click and forwards the rest to
 * onSingleClick.
 */
package com.dradeno.groovo.ui.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    private long mLastClickTime;

    public abstract void onSingleClick(View v);


    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - mLastClickTime;
        // The time is updated even for dropped clicks, so taps every 500 ms are never forwarded
        // after the first.
        mLastClickTime = currentTime;

        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;

        onSingleClick(v);
    }

}
