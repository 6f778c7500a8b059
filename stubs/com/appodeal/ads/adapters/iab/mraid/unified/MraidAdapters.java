// Stand-in for the ad SDK's IAB adapter (not served here): its MRAID interstitial, rewarded and
// banner adapters, over the shared MRAID pieces. Markup is loaded as the creative itself.
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedInterstitial;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.appodeal.ads.unified.UnifiedViewAd;
import com.appodeal.ads.unified.UnifiedViewAdCallback;
import com.appodeal.ads.unified.UnifiedViewAdParams;
import com.explorestack.iab.mraid.i_2;

public final class MraidAdapters {

    private MraidAdapters() {
    }

    public static final class Interstitial extends UnifiedInterstitial<MraidAdUnitParams> implements MraidFullscreenProvider<UnifiedInterstitialParams, UnifiedInterstitialCallback> {

        public final MraidFullscreenAd<UnifiedInterstitialParams, UnifiedInterstitialCallback, MraidAdUnitParams> fullscreenAd = new MraidFullscreenAd<>(this);

        @Override
        public void load(@NonNull ContextProvider contextProvider, @NonNull UnifiedInterstitialParams params, @Nullable MraidAdUnitParams adUnitParams, @NonNull UnifiedInterstitialCallback callback) {
            fullscreenAd.load(contextProvider, params, adUnitParams, callback);
        }

        @Override
        public void show(@NonNull Activity activity, @NonNull UnifiedInterstitialCallback callback) {
            fullscreenAd.show(activity, callback);
        }

        @Override
        public MraidDisplayListener<UnifiedInterstitialCallback> createListener(Context context, UnifiedInterstitialParams unifiedAdParams, MraidAdUnitParams mraidAdUnitParams, UnifiedInterstitialCallback unifiedAdCallback) {
            return new MraidDisplayListener<>(context, unifiedAdCallback, mraidAdUnitParams);
        }

        @Override
        public i_2 getAdFormat() {
            return i_2.Static;
        }

        @Override
        public void loadMarkup(@NonNull Context context, @NonNull UnifiedInterstitialParams unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedInterstitialCallback unifiedAdCallback, @NonNull String markup) {
            fullscreenAd.loadMraid(context, unifiedAdParams, mraidAdUnitParams.withCreative(markup), unifiedAdCallback);
        }

        @Override
        public void onDestroy() {
            fullscreenAd.onDestroy();
        }
    }

    public static final class Rewarded extends MraidRewarded<MraidAdUnitParams> {
        @Override
        public void loadMarkup(@NonNull Context context, @NonNull UnifiedRewardedParams unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedRewardedCallback unifiedAdCallback, @NonNull String markup) {
            fullscreenAd.loadMraid(context, unifiedAdParams, mraidAdUnitParams.withCreative(markup), unifiedAdCallback);
        }
    }

    public static final class Banner extends UnifiedViewAd<UnifiedViewAdParams, UnifiedBannerCallback, MraidAdUnitParams> implements MraidViewAdProvider<UnifiedViewAdParams, UnifiedBannerCallback> {

        public final MraidViewAd<UnifiedViewAdParams, UnifiedBannerCallback, MraidAdUnitParams> viewAd = new MraidViewAd<>(this);

        @Override
        public void load(@NonNull ContextProvider contextProvider, @NonNull UnifiedViewAdParams params, @Nullable MraidAdUnitParams adUnitParams, @NonNull UnifiedBannerCallback callback) {
            viewAd.load(contextProvider, params, adUnitParams, callback);
        }

        @Override
        public void onPrepareToShow(@NonNull Activity activity, @NonNull UnifiedViewAdParams params) {
            viewAd.onPrepareToShow(activity, params);
        }

        @Override
        public MraidViewListener createViewListener(@NonNull UnifiedViewAdParams unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedViewAdCallback unifiedAdCallback) {
            return new MraidViewListener(unifiedAdCallback, mraidAdUnitParams);
        }

        @Override
        public void loadMarkup(@NonNull Context context, @NonNull UnifiedViewAdParams unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedBannerCallback unifiedAdCallback, @NonNull String markup) {
            viewAd.loadMraid(context, unifiedAdParams, mraidAdUnitParams.withCreative(markup), unifiedAdCallback);
        }

        @Override
        public void onDestroy() {
            viewAd.onDestroy();
        }
    }
}
