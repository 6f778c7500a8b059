/*
 * Gives one shared instance that forwards breadcrumb providers and service registrations to a
 * CrashAnalyticsImpl, which it creates with its default background scope.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.modules.common.internal.service.Service

internal class CrashAnalyticsFacade : CrashAnalytics {

    private val impl = CrashAnalyticsImpl()

    fun addBreadcrumb(provider: () -> Breadcrumb) {
        impl.inlineAddBreadcrumb(provider)
    }

    /**
     * Returns the inner implementation, not this facade.
     */
    override fun addServices(vararg service: Service<*>): CrashAnalyticsImpl {
        return impl.addServices(*service)
    }

    companion object {

        val instance: CrashAnalyticsFacade = CrashAnalyticsFacade()
    }
}
