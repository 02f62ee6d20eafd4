/*
 * Runs the ad that a free user sees after posting, which onCompleted loads with this listener.
 * Once loaded, the ad shows at once, and the gallery save starts only after the user dismisses it.
 * If the ad fails to load, the editor closes with RESULT_CANCELED and makes no gallery save.
 */
package com.dradeno.groovo.ui;

import android.app.Activity;

import com.dradeno.groovo.utils.Log;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class InterstitialAdCallback implements InterstitialAdListener {
    final BMEffectActivity activity;

    InterstitialAdCallback(BMEffectActivity activity_ptr) {
        activity = activity_ptr;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.e(BMEffectActivity.TAG, "Interstitial ad displayed.");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.e(BMEffectActivity.TAG, "Interstitial ad dismissed.");
        // Interstitial dismissed callback
        activity.showProgressBar();
        // onCompleted set mGroovoVideo before the ad was loaded, so this saves the video just
        // posted.
        activity.saveToAlbum(activity.mGroovoVideo);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(BMEffectActivity.TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        Log.d(BMEffectActivity.TAG, "Interstitial ad is loaded and ready to be displayed!");
        // The indicator that onCompleted showed goes away while the ad is up, and
        // onInterstitialDismissed brings it back for the save.
        activity.hideProgressBar();
        activity.interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Interstitial ad clicked callback
        Log.d(BMEffectActivity.TAG, "Interstitial ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Interstitial ad impression logged callback
        Log.d(BMEffectActivity.TAG, "Interstitial ad impression logged!");
    }
}
