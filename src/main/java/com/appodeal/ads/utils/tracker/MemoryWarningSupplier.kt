/*
 * Returns AppEvent.MemoryWarning each time it is invoked as a function.
 */
package com.appodeal.ads.utils.tracker

import com.appodeal.ads.analytics.models.AppEvent

object MemoryWarningSupplier : () -> Any {
    override fun invoke(): Any {
        return AppEvent.MemoryWarning
    }
}
