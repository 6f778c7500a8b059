// Stand-in for the ad SDK's IAB adapter (not served here): hears a full-screen MRAID ad and
// reports it to the SDK's callback.
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.explorestack.iab.mraid.MraidInterstitialListener;
import com.explorestack.iab.mraid.b_2;

public class MraidDisplayListener<UnifiedAdCallbackType extends UnifiedFullscreenAdCallback> implements MraidInterstitialListener {

    protected final Context context;
    protected final UnifiedAdCallbackType callback;
    protected final MraidAdUnitParams adUnitParams;
    private boolean loaded;

    public MraidDisplayListener(Context context, UnifiedAdCallbackType callback, MraidAdUnitParams adUnitParams) {
        this.context = context;
        this.callback = callback;
        this.adUnitParams = adUnitParams;
    }

    @Override
    public void onLoaded(@NonNull b_2 mraidView) {
        loaded = true;
        callback.onAdLoaded(null);
    }

    @Override
    public void onError(@NonNull b_2 mraidView, int errorCode) {
        if (loaded) {
            callback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback("mraid error", errorCode));
        } else {
            callback.onAdLoadFailed(LoadingError.NoFill);
        }
    }

    @Override
    public void onShown(@NonNull b_2 mraidView) {
        callback.onAdShown();
    }

    @Override
    public void onOpenBrowser(@NonNull b_2 mraidView, String url) {
        callback.onAdClicked();
    }

    @Override
    public void onClose(@NonNull b_2 mraidView) {
        callback.onAdClosed();
    }
}
