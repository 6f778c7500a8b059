/*
 * Adapts MRAID to rewarded ads by forwarding load, show, lifecycle hooks and destroy to an inner
 * MraidFullscreenAd that was given this object as its provider. In return it supplies the Rewarded
 * format and a RewardedMraidListener. loadMarkup is not implemented here, so each concrete
 * subclass decides how markup is loaded.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.unified.UnifiedRewarded;
import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.appodeal.ads.unified.UnifiedRewardedParams;
import com.explorestack.iab.mraid.i_2;

public abstract class MraidRewarded<NetworkRequestParams extends AdUnitParams> extends UnifiedRewarded<NetworkRequestParams> implements MraidFullscreenProvider<UnifiedRewardedParams, UnifiedRewardedCallback> {

    /**
     * Created with this during field initialization, so the inner ad calls back into this class
     * for the listener, the format and markup loading.
     */
    public final MraidFullscreenAd<UnifiedRewardedParams, UnifiedRewardedCallback, NetworkRequestParams> fullscreenAd = new MraidFullscreenAd<>(this);

    @Override
    public void load(@NonNull ContextProvider contextProvider, @NonNull UnifiedRewardedParams params, @Nullable NetworkRequestParams networkRequestParams, @NonNull UnifiedRewardedCallback callback) {
        fullscreenAd.load(contextProvider, params, networkRequestParams, callback);
    }

    @Override
    public void onPrepareToShow(@NonNull Activity activity, @NonNull UnifiedRewardedParams params) {
        // Both the base-class hook and the inner ad's hook run, base first; onClicked and
        // onFinished keep the same order.
        super.onPrepareToShow(activity, params);
        fullscreenAd.onPrepareToShow(activity, params);
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull UnifiedRewardedCallback callback) {
        fullscreenAd.show(activity, callback);
    }

    @Override
    public i_2 getAdFormat() {
        return i_2.Rewarded;
    }

    @Override
    public MraidDisplayListener<UnifiedRewardedCallback> createListener(Context context, UnifiedRewardedParams unifiedAdParams, MraidAdUnitParams mraidAdUnitParams, UnifiedRewardedCallback unifiedAdCallback) {
        return new RewardedMraidListener(context, unifiedAdCallback, mraidAdUnitParams);
    }

    @Override
    public void onClicked() {
        super.onClicked();
        fullscreenAd.onClicked();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        fullscreenAd.onFinished();
    }

    @Override
    public void onDestroy() {
        // Only forwards to the inner ad, which passes over a view that was never built.
        fullscreenAd.onDestroy();
    }
}
