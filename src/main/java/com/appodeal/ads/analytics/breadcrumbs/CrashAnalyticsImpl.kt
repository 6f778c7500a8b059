/*
 * Keeps registered services in a state flow and hands breadcrumbs and throwables to them on
 * background coroutines. Each reporting call suspends until the set is non-empty, for up to 20
 * seconds, then delivers to the CrashReportingService entries. So addServices may run before or
 * after reporting. Delivery errors are logged, not thrown to callers.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.service.CrashReportingService
import com.appodeal.ads.modules.common.internal.service.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class CrashAnalyticsImpl(private val scope: CoroutineScope) : CrashAnalytics {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the deliveries that
     * follow.
     */
    constructor() : this(CoroutineScope(SupervisorJob() + Dispatchers.Default))

    private val services = MutableStateFlow<Set<Service<*>>>(emptySet())

    fun inlineAddBreadcrumb(provider: () -> Breadcrumb) {
        scope.launch {
            // Waits at most 20 seconds for services to be registered
            withTimeout(20000L) {
                runCatching {
                    // Uses the set as it stands when it first becomes non-empty, so services added
                    // afterwards miss this breadcrumb.
                    val breadcrumbs = services.first { it.isNotEmpty() }
                        .filterIsInstance<CrashReportingService>()
                        .filter { it.isBreadcrumbsEnabled }
                    if (breadcrumbs.isNotEmpty()) {
                        // The provider runs only when some service accepts breadcrumbs, and it
                        // runs once, with its result shared by all of them.
                        val breadcrumb = provider()
                        breadcrumbs.forEach { service -> service.addBreadcrumb(breadcrumb.key, breadcrumb.getAttributes()) }
                    }
                }.onFailure {
                    logInternal("SDK", "Error during breadcrumb adding: ${it.message}")
                }
            }
        }
    }

    override fun addServices(vararg service: Service<*>): CrashAnalyticsImpl {
        runCatching {
            var updated: Set<Service<*>>
            // Retries if another thread swapped the set between the read and the write, so
            // concurrent registrations are not lost. For example, {A} plus A and B gives {A, B}.
            do {
                val current = services.value
                updated = current + service.toSet()
            } while (!services.compareAndSet(current, updated))
        }.onFailure {
            logInternal("SDK", "Error during crash analytics initialization: ${it.message}")
        }
        return this
    }

    fun reportThrowable(throwable: Throwable) {
        scope.launch {
            runCatching {
                // Waits at most 20 seconds for services to be registered
                withTimeout(20000L) {
                    // Throwables go to every crash reporting service, whether or not breadcrumbs
                    // are enabled.
                    services.first { it.isNotEmpty() }
                        .filterIsInstance<CrashReportingService>()
                        .forEach { service -> service.reportThrowable(throwable) }
                }
            }.onFailure {
                logInternal("SDK", "Error during error reporting: ${it.message}")
            }
        }
    }
}
