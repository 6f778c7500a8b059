// Stand-in for the ad SDK (not served here): its application tracker, which follows the app's
// activities through the lifecycle observer and reports memory warnings.
package com.appodeal.ads.utils.tracker

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.appodeal.ads.analytics.Analytics
import com.appodeal.ads.context.ActivityLifecycleObserver
import com.appodeal.ads.context.ActivityStore

internal interface AppTracker {
    fun initialize(application: Application)
}

internal class LifecycleTracker {
    private val activityStore = ActivityStore.shared
    private var application: Application? = null

    fun initialize(application: Application) {
        if (this.application === application) return
        this.application = application
        val observer = ActivityLifecycleObserver(activityStore)
        application.registerActivityLifecycleCallbacks(observer)
        application.registerComponentCallbacks(observer)
        application.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onTrimMemory(level: Int) {
                if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) Analytics.log(MemoryWarningSupplierAlt())
            }

            override fun onLowMemory() = Analytics.log(MemoryWarningSupplier())

            override fun onConfigurationChanged(newConfig: Configuration) = Unit
        })
    }
}
