// Stand-in for Facebook Audience Network (not served): a full-screen ad that never loads. No ad is
// served, so loadAd() reports AdError.NO_FILL to the listener on the main thread and show() has
// nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        handler.post(() -> {
            if (adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
