// Stand-in for the ad SDK (not served here): what the host hears about its interstitials.
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialShown();
}
