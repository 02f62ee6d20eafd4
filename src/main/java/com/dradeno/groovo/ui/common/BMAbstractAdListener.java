package com.dradeno.groovo.ui.common;

import com.dradeno.groovo.manager.BMAnalyticsManager;
import com.dradeno.groovo.utils.Log;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Ad listener that reports each ad callback as an analytics event named after the callback and the
 * screen (view name) the ad is on, e.g. "Ad_Loaded_profile". Subclasses call super first.
 */
public abstract class BMAbstractAdListener implements InterstitialAdListener {
    private static final String TAG = "BMAbstractAdListener";

    protected String mViewName;

    public BMAbstractAdListener(String viewName) {
        mViewName = viewName;
    }

    private void sendEvent(String action) {
        BMAnalyticsManager.getInstance().SendEventWithName("Ad_" + action + "_" + mViewName);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.w(TAG, mViewName + " ad error: " + adError.getErrorMessage());
        sendEvent("Error");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(TAG, mViewName + " ad loaded.");
        sendEvent("Loaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        sendEvent("Clicked");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        sendEvent("InterstitialDisplayed");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        sendEvent("InterstitialDismissed");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        sendEvent("Impression");
    }
}
