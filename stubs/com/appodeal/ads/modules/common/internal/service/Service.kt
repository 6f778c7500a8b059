// Stand-in for the ad SDK (not served here): services its modules register.
package com.appodeal.ads.modules.common.internal.service

interface Service<Params> {
    val name: String
}

interface CrashReportingService : Service<Unit> {
    val isBreadcrumbsEnabled: Boolean
    fun addBreadcrumb(key: String, attributes: Map<String, String>)
    fun reportThrowable(throwable: Throwable)
}
