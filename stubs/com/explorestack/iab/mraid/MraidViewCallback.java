// Stand-in for the explorestack IAB SDK (not served here): what an inline MRAID view reports.
package com.explorestack.iab.mraid;

public interface MraidViewCallback {
    void onLoaded(j_2 mraidView);

    void onError(j_2 mraidView, int errorCode);

    void onShown(j_2 mraidView);

    void onOpenBrowser(j_2 mraidView, String url);
}
