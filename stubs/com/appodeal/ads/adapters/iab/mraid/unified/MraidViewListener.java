// Stand-in for the ad SDK's IAB adapter (not served here): hears an inline MRAID view and
// reports it to the SDK's callback.
package com.appodeal.ads.adapters.iab.mraid.unified;

import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedViewAdCallback;
import com.explorestack.iab.mraid.MraidViewCallback;
import com.explorestack.iab.mraid.j_2;

public class MraidViewListener implements MraidViewCallback {

    private final UnifiedViewAdCallback callback;
    private final MraidAdUnitParams adUnitParams;

    public MraidViewListener(UnifiedViewAdCallback callback, MraidAdUnitParams adUnitParams) {
        this.callback = callback;
        this.adUnitParams = adUnitParams;
    }

    @Override
    public void onLoaded(j_2 mraidView) {
        callback.onAdLoaded(mraidView, adUnitParams.height, null);
    }

    @Override
    public void onError(j_2 mraidView, int errorCode) {
        callback.onAdLoadFailed(LoadingError.NoFill);
    }

    @Override
    public void onShown(j_2 mraidView) {
        callback.onAdShown();
    }

    @Override
    public void onOpenBrowser(j_2 mraidView, String url) {
        callback.onAdClicked();
    }
}
