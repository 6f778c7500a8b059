// Stand-in for the explorestack IAB SDK (not served here): what a full-screen MRAID ad reports.
package com.explorestack.iab.mraid;

public interface MraidInterstitialListener {
    void onLoaded(b_2 mraidInterstitial);

    void onError(b_2 mraidInterstitial, int errorCode);

    void onShown(b_2 mraidInterstitial);

    void onOpenBrowser(b_2 mraidInterstitial, String url);

    void onClose(b_2 mraidInterstitial);
}
