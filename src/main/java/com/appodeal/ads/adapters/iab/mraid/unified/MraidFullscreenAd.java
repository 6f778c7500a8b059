/*
 * Loads and shows a full-screen MRAID ad for a provider that supplies the display listener, the ad
 * format and markup loading. load picks a path from the MraidAdUnitParams: a valid creative goes
 * to loadMraid, which builds and stores mraidView, while non-blank markup goes to the provider.
 * show passes the stored mraidView and the provider's format to MraidActivity.h, and onDestroy
 * passes over a view that was never built.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.adapters.iab.utils.IabUtils;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedFullscreenAd;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedFullscreenAdParams;
import com.explorestack.iab.mraid.MraidActivity;
import com.explorestack.iab.mraid.b_2;

public final class MraidFullscreenAd<UnifiedAdParamsType extends UnifiedFullscreenAdParams, UnifiedAdCallbackType extends UnifiedFullscreenAdCallback, NetworkRequestParams extends AdUnitParams> extends UnifiedFullscreenAd<UnifiedAdParamsType, UnifiedAdCallbackType, NetworkRequestParams> implements MraidLoader<UnifiedAdParamsType, UnifiedAdCallbackType> {

    public final MraidFullscreenProvider<UnifiedAdParamsType, UnifiedAdCallbackType> provider;
    /**
     * Assigned in loadMraid and read by show and onDestroy.
     */
    public b_2 mraidView;

    public MraidFullscreenAd(MraidFullscreenProvider<UnifiedAdParamsType, UnifiedAdCallbackType> provider) {
        this.provider = provider;
    }

    @Override
    public void load(@NonNull ContextProvider contextProvider, @NonNull UnifiedAdParamsType params, @Nullable NetworkRequestParams networkRequestParams, @NonNull UnifiedAdCallbackType callback) {
        // The cast requires networkRequestParams to be MraidAdUnitParams or null; any other type
        // throws ClassCastException, while null falls through to the IncorrectAdunit failure.
        MraidAdUnitParams adParams = (MraidAdUnitParams) networkRequestParams;
        Context context = contextProvider.getApplicationContext();
        if (adParams != null) {
            // A valid creative takes precedence, so markup is ignored when both are present.
            if (IabUtils.isValid(adParams.creative)) {
                loadMraid(context, params, adParams, callback);
                return;
            } else if (!TextUtils.isEmpty(adParams.markup) && TextUtils.getTrimmedLength(adParams.markup) > 0) {
                loadMarkup(context, params, adParams, callback, adParams.markup);
                return;
            }
        }
        callback.onAdLoadFailed(LoadingError.IncorrectAdunit);
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull UnifiedAdCallbackType unifiedAdCallback) {
        MraidActivity.h(activity, mraidView, provider.getAdFormat());
    }

    @Override
    public void onDestroy() {
        if (mraidView != null) {
            mraidView.n();
        }
    }

    @Override
    public void loadMraid(@NonNull Context context, @NonNull UnifiedAdParamsType unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedAdCallbackType unifiedAdCallback) {
        // Checked again because loadMraid is public through MraidLoader and can be called without
        // going through load.
        if (!IabUtils.isValid(mraidAdUnitParams.creative)) {
            unifiedAdCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
            return;
        }
        MraidDisplayListener<UnifiedAdCallbackType> mraidListener = provider.createListener(context, unifiedAdParams, mraidAdUnitParams, unifiedAdCallback);
        // The builder takes the placement type, FullLoad or Stream chosen by the fullLoad flag,
        // the tag flag, the provider's listener, and the skip and close times, and is built with
        // the given context.
        mraidView = b_2.u()
                .d(mraidAdUnitParams.placementType)
                .e(mraidAdUnitParams.fullLoad ? v2.a_2.FullLoad : v2.a_2.Stream)
                .j(mraidAdUnitParams.isTag)
                .k(mraidListener)
                .g(mraidAdUnitParams.skipTime)
                .m(mraidAdUnitParams.closeTime)
                .a(context);

        mraidView.t(mraidAdUnitParams.creative);
    }

    @Override
    public void loadMarkup(@NonNull Context context, @NonNull UnifiedAdParamsType unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedAdCallbackType unifiedAdCallback, @NonNull String markup) {
        // The provider owns the markup path and receives the same callback.
        provider.loadMarkup(context, unifiedAdParams, mraidAdUnitParams, unifiedAdCallback, markup);
    }
}
