/*
 * Lets MraidFullscreenAd get what differs per full-screen ad kind: loadMraid calls createListener
 * for the listener attached to the built view, and show passes getAdFormat to MraidActivity.h;
 * markup loading comes from MraidAdLoader.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedFullscreenAdParams;
import com.explorestack.iab.mraid.i_2;

public interface MraidFullscreenProvider<UnifiedAdParamsType extends UnifiedFullscreenAdParams, UnifiedAdCallbackType extends UnifiedFullscreenAdCallback> extends MraidAdLoader<UnifiedAdParamsType, UnifiedAdCallbackType> {
    MraidDisplayListener<UnifiedAdCallbackType> createListener(
            Context context,
            UnifiedAdParamsType unifiedAdParams,
            MraidAdUnitParams mraidAdUnitParams,
            UnifiedAdCallbackType unifiedAdCallback);

    i_2 getAdFormat();
}
