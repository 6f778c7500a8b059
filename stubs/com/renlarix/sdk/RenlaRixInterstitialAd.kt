// Stand-in for the MobileFuse SDK (not served here): its interstitial, a plain full-screen
// dialog over the app's resumed activity, which the SDK follows from its first ad on. It fills
// unless a run or test says there is no fill (RenlaRixInterstitialAd.fill).
package com.renlarix.sdk

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import java.lang.ref.WeakReference

class RenlaRixInterstitialAd(private val context: Context, val placementId: String) {

    interface Listener {
        fun onAdLoaded()
        fun onAdNotFilled()
        fun onAdExpired()
        fun onAdError(adError: AdError)
        fun onAdRendered()
        fun onAdClicked()
        fun onAdClosed()
    }

    companion object {
        @JvmStatic
        var fill: Boolean = true

        private var resumed = WeakReference<Activity>(null)
        private var tracking: Application? = null

        private fun track(context: Context) {
            val application = context.applicationContext as? Application ?: return
            if (tracking === application) return
            tracking = application
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    resumed = WeakReference(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    if (resumed.get() === activity) resumed = WeakReference(null)
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
                override fun onActivityStarted(activity: Activity) = Unit
                override fun onActivityStopped(activity: Activity) = Unit
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
                override fun onActivityDestroyed(activity: Activity) = Unit
            })
        }
    }

    init {
        track(context)
    }

    private val main = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    var isMuted = false
        private set
    var isLoaded = false
        private set
    private var rendered = false

    fun setMuted(muted: Boolean) {
        isMuted = muted
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun loadAd() {
        main.post {
            when {
                isLoaded -> listener?.onAdError(AdError.AD_ALREADY_LOADED)
                !fill -> listener?.onAdNotFilled()
                else -> {
                    isLoaded = true
                    listener?.onAdLoaded()
                }
            }
        }
    }

    fun showAd() {
        val activity = resumed.get()
        if (rendered || activity == null || activity.isFinishing) {
            listener?.onAdError(if (rendered) AdError.AD_ALREADY_RENDERED else AdError.AD_RUNTIME_ERROR)
            return
        }
        rendered = true
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val frame = FrameLayout(activity)
        frame.addView(TextView(activity).apply {
            text = "Advertisement"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setOnClickListener { listener?.onAdClicked() }
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frame.addView(Button(activity).apply {
            text = "Close"
            setOnClickListener { dialog.dismiss() }
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        dialog.setContentView(frame)
        dialog.setOnDismissListener { listener?.onAdClosed() }
        dialog.show()
        listener?.onAdRendered()
    }
}
