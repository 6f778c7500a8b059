/*
 * Declares the markup-loading step that providers supply: MraidFullscreenAd and MraidViewAd hand
 * raw markup here when their ad-unit params carry no valid creative but do carry non-blank markup.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;

public interface MraidAdLoader<UnifiedAdParamsType extends UnifiedAdParams, UnifiedAdCallbackType extends UnifiedAdCallback> {
    void loadMarkup(@NonNull Context context,
                    @NonNull UnifiedAdParamsType unifiedAdParams,
                    @NonNull MraidAdUnitParams mraidAdUnitParams,
                    @NonNull UnifiedAdCallbackType unifiedAdCallback,
                    @NonNull String markup);
}
