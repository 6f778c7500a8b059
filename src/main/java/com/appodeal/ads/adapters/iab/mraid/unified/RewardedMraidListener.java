/*
 * Adds reward completion to the shared MRAID display listener for rewarded ads.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedRewardedCallback;
import com.explorestack.iab.mraid.b_2;

public final class RewardedMraidListener extends MraidDisplayListener<UnifiedRewardedCallback> {

    public RewardedMraidListener(Context context, UnifiedRewardedCallback unifiedAdCallback, MraidAdUnitParams adUnitParams) {
        super(context, unifiedAdCallback, adUnitParams);
    }

    @Override
    public void onClose(@NonNull final b_2 mraidView) {
        // Reported before the base close handling, so each close of the rewarded view first tells
        // the callback the ad finished.
        callback.onAdFinished();
        super.onClose(mraidView);
    }
}
