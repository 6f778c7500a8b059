/*
 * Turns activity lifecycle callbacks into navigation breadcrumbs and keeps the store's view of the
 * foreground activity up to date. On resume, the activity is wrapped in a weak reference and set
 * as the current activity, the published reference and a Resumed state. On pause or destroy, the
 * first two are cleared only if that same activity is still current, and then a Paused or
 * Destroyed state is published. Configuration changes go into the same state stream.
 */
package com.appodeal.ads.context

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import com.appodeal.ads.analytics.breadcrumbs.Breadcrumb
import com.appodeal.ads.analytics.breadcrumbs.CrashAnalyticsFacade
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import java.lang.ref.WeakReference

internal class ActivityLifecycleObserver(private val store: ActivityStore) :
    Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        CrashAnalyticsFacade.instance.addBreadcrumb {
            Breadcrumb.NavigationBreadcrumb("Created", activity::class.java.name)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        CrashAnalyticsFacade.instance.addBreadcrumb {
            Breadcrumb.NavigationBreadcrumb("Started", activity::class.java.name)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        CrashAnalyticsFacade.instance.addBreadcrumb {
            Breadcrumb.NavigationBreadcrumb("Resume", activity::class.java.name)
        }
        // All three store fields share one weak reference, so they hold the same object, and the
        // store never keeps a finished activity alive.
        WeakReference(activity).let { reference ->
            store.currentActivity = reference
            store.reference.update(reference)
            store.state.update(ActivityProvider.State.Resumed(reference))
        }
    }

    override fun onActivityPaused(activity: Activity) {
        CrashAnalyticsFacade.instance.addBreadcrumb {
            Breadcrumb.NavigationBreadcrumb("Pause", activity::class.java.name)
        }
        // Clears only when this activity is still current, so a pause that arrives after another
        // activity has resumed does not wipe the newer one.
        if (store.currentActivity?.get() == activity) {
            store.reference.update(WeakReference<Activity>(null))
            store.currentActivity = null
        }
        // The state is published even when nothing was cleared.
        store.state.update(ActivityProvider.State.Paused(WeakReference(activity)))
    }

    override fun onActivityStopped(activity: Activity) {
        CrashAnalyticsFacade.instance.addBreadcrumb {
            Breadcrumb.NavigationBreadcrumb("Stopped", activity::class.java.name)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit // no-op

    override fun onActivityDestroyed(activity: Activity) {
        CrashAnalyticsFacade.instance.addBreadcrumb {
            Breadcrumb.NavigationBreadcrumb("Destroyed", activity::class.java.name)
        }
        // Example: A starts B, and B resumes and becomes current. When A is later destroyed,
        // currentActivity is B, so the check fails and B stays.
        if (store.currentActivity?.get() == activity) {
            store.reference.update(WeakReference<Activity>(null))
            store.currentActivity = null
        }
        store.state.update(ActivityProvider.State.Destroyed(WeakReference(activity)))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the state changes here; the current activity and reference stay as they were.
        store.state.update(ActivityProvider.State.ConfigurationChanged(newConfig))
    }

    override fun onLowMemory() = Unit // no-op
}
