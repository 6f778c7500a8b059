/*
 * Declares the two load paths that MraidFullscreenAd and MraidViewAd choose between in load:
 * loadMraid for a valid creative and loadMarkup for non-blank markup.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;

public interface MraidLoader<UnifiedAdParamsType extends UnifiedAdParams, UnifiedAdCallbackType extends UnifiedAdCallback> {
    void loadMarkup(@NonNull Context context,
                    @NonNull UnifiedAdParamsType unifiedAdParams,
                    @NonNull MraidAdUnitParams mraidAdUnitParams,
                    @NonNull UnifiedAdCallbackType unifiedAdCallback,
                    @NonNull String markup);

    /**
     * The implementations here check the creative again and report IncorrectAdunit through the
     * callback when it is invalid, rather than throwing.
     */
    void loadMraid(@NonNull Context context,
                   @NonNull UnifiedAdParamsType unifiedAdParams,
                   @NonNull MraidAdUnitParams mraidAdUnitParams,
                   @NonNull UnifiedAdCallbackType unifiedAdCallback);
}
