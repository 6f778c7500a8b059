// Stand-in for the ad SDK (not served here): the crash-analytics front its pieces implement.
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.modules.common.internal.service.Service

internal interface CrashAnalytics {
    fun addServices(vararg service: Service<*>): CrashAnalyticsImpl
}
