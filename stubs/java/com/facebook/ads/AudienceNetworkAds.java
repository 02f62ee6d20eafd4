// Stand-in for Facebook Audience Network (not served): the SDK start; no ads are served, so there is
// nothing to start and no separate ads process.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
