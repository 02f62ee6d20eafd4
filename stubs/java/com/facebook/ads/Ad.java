// Stand-in for Facebook Audience Network (not served): an ad placement that can be loaded and destroyed.
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
