/*
 * Loads an MRAID creative into an in-layout view ad. It mirrors MraidFullscreenAd but builds its
 * view with a listener from MraidViewAdProvider. load chooses the creative path, the markup path
 * through the provider, or an IncorrectAdunit failure. loadMraid stores the built view in
 * mraidView, which onPrepareToShow and onDestroy then use. onDestroy clears the field, so later
 * calls find nothing to act on.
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
import com.appodeal.ads.unified.UnifiedViewAd;
import com.appodeal.ads.unified.UnifiedViewAdCallback;
import com.appodeal.ads.unified.UnifiedViewAdParams;
import com.explorestack.iab.mraid.j_2;

public class MraidViewAd<UnifiedAdParamsType extends UnifiedViewAdParams, UnifiedAdCallbackType extends UnifiedViewAdCallback, NetworkRequestParams extends AdUnitParams> extends UnifiedViewAd<UnifiedAdParamsType, UnifiedAdCallbackType, NetworkRequestParams> implements MraidLoader<UnifiedAdParamsType, UnifiedAdCallbackType> {

    public final MraidViewAdProvider<UnifiedAdParamsType, UnifiedAdCallbackType> provider;
    /**
     * Assigned in loadMraid and reset to null by onDestroy.
     */
    public j_2 mraidView;

    public MraidViewAd(MraidViewAdProvider<UnifiedAdParamsType, UnifiedAdCallbackType> viewBinder) {
        this.provider = viewBinder;
    }

    @Override
    public void onPrepareToShow(@NonNull Activity activity, @NonNull UnifiedAdParamsType unifiedAdParams) {
        super.onPrepareToShow(activity, unifiedAdParams);
        // Null before a successful loadMraid and after onDestroy; in that case only the base hook
        // runs.
        if (mraidView != null) {
            mraidView.s0(null);
        }
    }

    @Override
    public void load(@NonNull ContextProvider contextProvider, @NonNull UnifiedAdParamsType unifiedAdParams, @Nullable NetworkRequestParams networkRequestParams, @NonNull UnifiedAdCallbackType unifiedAdCallback) {
        // networkRequestParams must be MraidAdUnitParams or null; null skips both paths and fails
        // with IncorrectAdunit.
        MraidAdUnitParams adParams = (MraidAdUnitParams) networkRequestParams;
        Context context = contextProvider.getApplicationContext();
        if (adParams != null) {
            if (IabUtils.isValid(adParams.creative)) {
                loadMraid(context, unifiedAdParams, adParams, unifiedAdCallback);
                return;
            } else if (!TextUtils.isEmpty(adParams.markup) && TextUtils.getTrimmedLength(adParams.markup) > 0) {
                loadMarkup(context, unifiedAdParams, adParams, unifiedAdCallback, adParams.markup);
                return;
            }
        }
        unifiedAdCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
    }

    public void loadMraid(@NonNull Context context, @NonNull UnifiedAdParamsType unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedAdCallbackType unifiedAdCallback) {
        // Checked again because loadMraid is public and can be called directly.
        if (!IabUtils.isValid(mraidAdUnitParams.creative)) {
            unifiedAdCallback.onAdLoadFailed(LoadingError.IncorrectAdunit);
            return;
        }

        MraidViewListener mraidViewListener = provider.createViewListener(unifiedAdParams, mraidAdUnitParams, unifiedAdCallback);
        // Unlike the full-screen builder, no skip time is set here: only the placement type, the
        // load mode from fullLoad, the tag flag, the listener and the close time.
        mraidView = new j_2.a_2()
                .u(mraidAdUnitParams.placementType)
                .v(mraidAdUnitParams.fullLoad ? v2.a_2.FullLoad : v2.a_2.Stream)
                .A(mraidAdUnitParams.isTag)
                .B(mraidViewListener)
                .D(mraidAdUnitParams.closeTime)
                .c(context);

        mraidView.m0(mraidAdUnitParams.creative);
    }

    public void loadMarkup(@NonNull Context context, @NonNull UnifiedAdParamsType unifiedAdParams, @NonNull MraidAdUnitParams mraidAdUnitParams, @NonNull UnifiedAdCallbackType unifiedAdCallback, @NonNull String markup) {
        provider.loadMarkup(context, unifiedAdParams, mraidAdUnitParams, unifiedAdCallback, markup);
    }

    @Override
    public void onDestroy() {
        if (mraidView != null) {
            mraidView.V();
            // Clearing the field keeps a second onDestroy or a later onPrepareToShow from calling
            // into this view again.
            mraidView = null;
        }
    }
}
