// Stand-in for the ad SDK (not served here): a plain host for its pieces. It starts the context,
// breadcrumbs, tracker (with the lifecycle observer) and session, then runs a plain waterfall per
// ad type through the network adapters: each ad unit in turn until one loads. A run or test sets
// the ad units (setAdUnits); by default banners come from Bidon (a placeholder banner view) and
// interstitials from MobileFuse (a plain full-screen dialog). Events go to the SDK's analytics.
package com.appodeal.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.appodeal.ads.adapters.bidon.banner.BidonBanner
import com.appodeal.ads.adapters.bidon.banner.BidonBannerParams
import com.appodeal.ads.adapters.mobilefuse.MobileFuseAdUnitParams
import com.appodeal.ads.adapters.mobilefuse.interstitial.RenlaRixInterstitial
import com.appodeal.ads.analytics.Analytics
import com.appodeal.ads.analytics.breadcrumbs.Breadcrumb
import com.appodeal.ads.analytics.breadcrumbs.CrashAnalyticsFacade
import com.appodeal.ads.analytics.helper.AdUnitFinishFactory
import com.appodeal.ads.analytics.models.AdImpressionEvent
import com.appodeal.ads.analytics.models.AdImpressionParams
import com.appodeal.ads.analytics.models.AdUnitsEvent
import com.appodeal.ads.analytics.models.GeneralAdUnitParams
import com.appodeal.ads.analytics.models.MediationEvent
import com.appodeal.ads.analytics.models.PublicApiEvent
import com.appodeal.ads.analytics.models.ShowResult
import com.appodeal.ads.analytics.models.WaterfallResult
import com.appodeal.ads.analytics.models.WaterfallType
import com.appodeal.ads.context.ActivityStore
import com.appodeal.ads.context.AppContextSynchronizer
import com.appodeal.ads.context.BreadcrumbsProvider
import com.appodeal.ads.context.SynchronizerProvider
import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedAd
import com.appodeal.ads.unified.UnifiedAdCallback
import com.appodeal.ads.unified.UnifiedAdParams
import com.appodeal.ads.unified.UnifiedBannerCallback
import com.appodeal.ads.unified.UnifiedFullscreenAd
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback
import com.appodeal.ads.unified.UnifiedFullscreenAdParams
import com.appodeal.ads.unified.UnifiedInterstitialCallback
import com.appodeal.ads.unified.UnifiedInterstitialParams
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams
import com.appodeal.ads.unified.UnifiedViewAdParams
import com.appodeal.ads.utils.session.DefaultSessionManager
import com.appodeal.ads.utils.tracker.DefaultAppTracker
import com.appodeal.consent.ConsentManager
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.UUID

object Appodeal {

    const val INTERSTITIAL = 3
    const val BANNER_VIEW = 64
    const val REWARDED_VIDEO = 128
    const val MREC = 256

    // One ad unit of a waterfall: its network, price, adapter and the adapter's settings.
    class AdUnitConfig(
        val network: String,
        val ecpm: Double,
        val adapter: () -> UnifiedAd<*, *, *>,
        val params: (Activity) -> Any?,
    )

    private val adUnits = mutableMapOf<Int, List<AdUnitConfig>>()
    private val slots = mutableMapOf<Int, Slot>()
    private var bannerViewId = 0
    private var interstitialCallbacks: InterstitialCallbacks? = null
    private var initActivity = WeakReference<Activity>(null)

    @JvmStatic
    fun setAdUnits(adType: Int, units: List<AdUnitConfig>) {
        adUnits[adType] = units
    }

    private fun unitsFor(adType: Int): List<AdUnitConfig> = adUnits[adType] ?: when (adType) {
        BANNER_VIEW -> listOf(AdUnitConfig("bidon", 0.5, ::BidonBanner) { BidonBannerParams(it, 0.5) })
        INTERSTITIAL -> listOf(AdUnitConfig("mobilefuse", 1.0, ::RenlaRixInterstitial) { MobileFuseAdUnitParams("interstitial", true, 1.0) })
        else -> emptyList()
    }

    private fun adTypeOf(adType: Int) = when (adType) {
        BANNER_VIEW -> AdType.Banner
        INTERSTITIAL -> AdType.Interstitial
        REWARDED_VIDEO -> AdType.Rewarded
        else -> AdType.Mrec
    }

    private val types = listOf(INTERSTITIAL, BANNER_VIEW, REWARDED_VIDEO, MREC)

    @JvmStatic
    fun initialize(context: Context, appKey: String, adTypes: Int) {
        val start = System.currentTimeMillis()
        if (context is Activity) initActivity = WeakReference(context)
        if (SynchronizerProvider.synchronizer.applicationContextOrNull !== context.applicationContext) {
            AppContextSynchronizer.setApplicationContext(context)
            CrashAnalyticsFacade.instance.addServices(BreadcrumbsProvider.breadcrumbs)
            (context.applicationContext as? Application)?.let { DefaultAppTracker.initialize(it) }
            DefaultSessionManager.startSession()
            ConsentManager.appKey = appKey
            Analytics.log(PublicApiEvent.SdkApiInitialized)
        }
        types.filter { adTypes and it == it && slots[it] == null }.forEach { type ->
            Slot(type).also { slots[type] = it }.request()
        }
        Analytics.log(com.appodeal.ads.analytics.models.SdkInternalEvent.SdkInitializationFinished(start, System.currentTimeMillis()))
    }

    @JvmStatic
    fun isInitialized(adType: Int): Boolean = types.filter { adType and it == it }.all { slots[it] != null }

    @JvmStatic
    fun isLoaded(adType: Int): Boolean {
        val loaded = slots[adType]?.loaded == true
        Analytics.log(PublicApiEvent.SdkApiIsLoaded(adTypeOf(adType), loaded))
        return loaded
    }

    @JvmStatic
    fun setBannerViewId(viewId: Int) {
        bannerViewId = viewId
    }

    @JvmStatic
    fun setInterstitialCallbacks(callbacks: InterstitialCallbacks?) {
        interstitialCallbacks = callbacks
    }

    @JvmStatic
    fun show(activity: Activity, adType: Int): Boolean {
        val slot = slots[adType]
        val shown = when {
            slot == null -> false
            adType == BANNER_VIEW || adType == MREC -> slot.showView(activity)
            else -> slot.showFullscreen(activity)
        }
        Analytics.log(PublicApiEvent.SdkApiShow(adTypeOf(adType), if (slot == null) ShowResult.NOT_INITIALIZED else if (shown) ShowResult.SUCCESSFUL else ShowResult.NOT_LOADED))
        return shown
    }

    @JvmStatic
    fun hide(activity: Activity, adType: Int) {
        Analytics.log(PublicApiEvent.SdkApiHide(adTypeOf(adType)))
        (activity.findViewById<View>(bannerViewId) as? BannerView)?.visibility = View.GONE
    }

    @JvmStatic
    fun onResume(activity: Activity, adType: Int) {
        val slot = slots[adType] ?: return
        if (slot.shownIn?.get() === activity) slot.showView(activity)
    }

    @JvmStatic
    fun destroy(adType: Int) {
        types.filter { adType and it == it }.forEach { slots.remove(it)?.destroy() }
    }

    private fun currentActivity(): Activity? = ActivityStore.shared.currentActivity?.get() ?: initActivity.get()

    private object Params : UnifiedInterstitialParams, UnifiedRewardedParams, UnifiedViewAdParams

    // One ad type's waterfall and the callback its adapters report to.
    private class Slot(val adType: Int) : UnifiedInterstitialCallback, UnifiedRewardedCallback, UnifiedBannerCallback {
        private var adRequest = AdRequest(adTypeOf(adType), "")
        private var index = 0
        private var ad: UnifiedAd<*, *, *>? = null
        private var adUnit: AdUnit? = null
        private var view: View? = null
        var loaded = false
        var shownIn: WeakReference<Activity>? = null
        private var destroyed = false

        private val type get() = adTypeOf(adType)

        fun request() {
            adRequest = AdRequest(type, UUID.randomUUID().toString())
            index = 0
            loaded = false
            Analytics.log(MediationEvent.WaterfallStart(type, adRequest.impressionId, adRequest.impressionId))
            loadNext()
        }

        private fun loadNext() {
            val configs = unitsFor(adType)
            val activity = currentActivity()
            if (destroyed || index >= configs.size || activity == null) {
                Analytics.log(MediationEvent.WaterfallFinish(type, adRequest.impressionId, adRequest.impressionId, WaterfallResult.NoFill))
                return
            }
            val config = configs[index++]
            val unifiedAd = config.adapter()
            ad = unifiedAd
            adUnit = AdUnit(config.network, "${config.network}_${type.name}", config.ecpm)
            CrashAnalyticsFacade.instance.addBreadcrumb {
                Breadcrumb.MediationBreadcrumb("Load", type, MediatedAd<Any, Any, Any, Any>(AdNetwork(config.network), unifiedAd))
            }
            Analytics.log(AdUnitsEvent.AdUnitStart(generalParams()))
            @Suppress("UNCHECKED_CAST")
            runCatching {
                (unifiedAd as UnifiedAd<UnifiedAdParams, UnifiedAdCallback, Any?>)
                    .load(SynchronizerProvider.synchronizer, Params, config.params(activity), this)
            }.onFailure {
                adUnit?.requestResult = RequestResult.EXCEPTION
                finishUnit()
                loadNext()
            }
        }

        private fun generalParams() = GeneralAdUnitParams(
            WaterfallType.Main, type, adRequest.impressionId, adUnit?.status ?: "", adUnit?.adUnitName ?: "", adUnit?.ecpm,
        )

        private fun impressionParams() = AdImpressionParams(
            type, adRequest.impressionId, "default", adUnit?.status ?: "", adUnit?.adUnitName ?: "", adUnit?.ecpm,
        )

        private fun finishUnit() {
            adUnit?.let { Analytics.log(AdUnitFinishFactory.toAdUnitFinish(adRequest, it)) }
        }

        private fun onLoaded() {
            if (destroyed) return
            adUnit?.requestResult = RequestResult.SUCCESSFUL
            finishUnit()
            Analytics.log(MediationEvent.WaterfallFinish(type, adRequest.impressionId, adRequest.impressionId, WaterfallResult.Loaded(adUnit?.ecpm ?: 0.0)))
            loaded = true
        }

        override fun onAdLoaded(impressionLevelData: ImpressionLevelData?) = onLoaded()

        override fun onAdLoaded(view: View, heightDp: Int, impressionLevelData: ImpressionLevelData?) {
            this.view = view
            onLoaded()
            shownIn?.get()?.let { showView(it) }
        }

        override fun onAdLoadFailed(error: LoadingError) {
            adUnit?.requestResult = when (error) {
                LoadingError.NoFill -> RequestResult.NOFILL
                LoadingError.TimeoutError -> RequestResult.TIMEOUT_REACHED
                LoadingError.IncorrectAdunit -> RequestResult.INCORRECT_ADUNIT
                LoadingError.IncorrectCreative -> RequestResult.INCORRECT_CREATIVE
                LoadingError.InvalidAssets -> RequestResult.INVALID_ASSETS
                else -> RequestResult.EXCEPTION
            }
            finishUnit()
            ad?.onDestroy()
            ad = null
            loadNext()
        }

        fun showFullscreen(activity: Activity): Boolean {
            @Suppress("UNCHECKED_CAST")
            val fullscreen = ad as? UnifiedFullscreenAd<UnifiedFullscreenAdParams, UnifiedFullscreenAdCallback, Any?> ?: return false
            if (!loaded) return false
            loaded = false
            fullscreen.onPrepareToShow(activity, Params)
            fullscreen.show(activity, this)
            return true
        }

        // Puts the loaded view into the app's banner view; a banner not loaded yet follows once
        // it is.
        fun showView(activity: Activity): Boolean {
            val container = activity.findViewById<View>(bannerViewId) as? BannerView ?: return false
            shownIn = WeakReference(activity)
            val loadedView = view
            if (loaded && loadedView != null) {
                if (loadedView.parent !== container) {
                    (loadedView.parent as? ViewGroup)?.removeView(loadedView)
                    container.removeAllViews()
                    container.addView(loadedView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    @Suppress("UNCHECKED_CAST")
                    (ad as? UnifiedAd<UnifiedAdParams, UnifiedAdCallback, Any?>)?.onPrepareToShow(activity, Params)
                }
                container.visibility = View.VISIBLE
            }
            return true
        }

        override fun onAdShown() {
            Analytics.log(AdImpressionEvent.AdShown(impressionParams()))
            if (adType == INTERSTITIAL) interstitialCallbacks?.onInterstitialShown()
        }

        override fun onAdClosed() {
            Analytics.log(AdImpressionEvent.AdClosed(impressionParams()))
            ad?.onDestroy()
            ad = null
            if (!destroyed) request()
        }

        override fun onAdFinished() {
            Analytics.log(AdImpressionEvent.AdRewarded(impressionParams()))
        }

        override fun onAdShowFailed(error: ShowError) {
            Analytics.log(AdImpressionEvent.AdShowFailed(impressionParams(), error.toString(), null))
            ad?.onDestroy()
            ad = null
            if (!destroyed) request()
        }

        override fun onAdClicked() {
            Analytics.log(AdImpressionEvent.AdClicked(impressionParams()))
        }

        override fun onAdExpired() {
            adUnit?.let { Analytics.log(AdUnitsEvent.AdUnitExpired(generalParams())) }
            loaded = false
            ad?.onDestroy()
            ad = null
            if (!destroyed) request()
        }

        override fun onAdRevenueReceived(impressionLevelData: ImpressionLevelData) {
            val revenue = impressionLevelData.revenue ?: return
            Analytics.log(AdUnitsEvent.AdUnitRevenue(generalParams(), revenue, null, impressionLevelData.currency ?: "USD", impressionLevelData.network))
        }

        override fun onAdditionalInfoLoaded(info: JSONObject) {
            com.appodeal.ads.utils.Log.log(type.name, "AdditionalInfo", info.toString())
        }

        override fun printError(message: String?, code: Any?) {
            com.appodeal.ads.utils.Log.log(type.name, "Error", "$message ($code)")
        }

        fun destroy() {
            destroyed = true
            loaded = false
            ad?.onDestroy()
            ad = null
            (view?.parent as? ViewGroup)?.removeView(view)
            view = null
        }
    }
}
