// Stand-in for the ad SDK (not served here): the activity the SDK shows ads over, and its state.
package com.appodeal.ads.context

import android.app.Activity
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import kotlinx.coroutines.flow.MutableStateFlow
import java.lang.ref.WeakReference

internal class ActivityStore {
    companion object {
        // the store the SDK's lifecycle observer keeps, read when it needs the resumed activity
        val shared = ActivityStore()
    }

    var currentActivity: WeakReference<Activity>? = null
    val reference = MutableStateFlow(WeakReference<Activity>(null))
    val state = MutableStateFlow<ActivityProvider.State?>(null)
}

internal fun <T> MutableStateFlow<T>.update(value: T) {
    this.value = value
}
