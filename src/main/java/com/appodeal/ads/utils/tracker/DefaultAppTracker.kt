package com.appodeal.ads.utils.tracker

import android.app.Application

/**
 * Default implementation for [AppTracker]. This implementation is using [LifecycleTracker] to track application lifecycle.
 *
 */
internal object DefaultAppTracker : AppTracker {

    /**
     * One tracker instance serves the whole process, because this object is a singleton, so every
     * initialize call goes to the same LifecycleTracker.
     */
    private val tracker = LifecycleTracker()

    /**
     * Initialize the application tracking client specifying the Android application which needs to be tracked.
     *
     * @param application the application containing tracking logic
     */
    override fun initialize(application: Application) {
        tracker.initialize(application)
    }
}
