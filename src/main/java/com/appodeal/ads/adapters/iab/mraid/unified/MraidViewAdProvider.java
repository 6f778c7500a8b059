/*
 * Supplies MraidViewAd with the listener passed to its view builder. The parameters use the base
 * view-ad types, so any view-ad params and callback are accepted; markup loading comes from
 * MraidAdLoader.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedViewAdCallback;
import com.appodeal.ads.unified.UnifiedViewAdParams;

public interface MraidViewAdProvider<UnifiedAdParamsType extends UnifiedViewAdParams, UnifiedAdCallbackType extends UnifiedViewAdCallback> extends MraidAdLoader<UnifiedAdParamsType, UnifiedAdCallbackType> {

    MraidViewListener createViewListener(@NonNull UnifiedViewAdParams unifiedAdParams,
                                         @NonNull MraidAdUnitParams mraidAdUnitParams,
                                         @NonNull UnifiedViewAdCallback unifiedAdCallback);

}
