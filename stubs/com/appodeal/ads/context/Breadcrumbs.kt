// Stand-in for the ad SDK (not served here): its crash-reporting service, which keeps the latest
// breadcrumbs with their time.
package com.appodeal.ads.context

import com.appodeal.ads.modules.common.internal.service.CrashReportingService

internal class Breadcrumbs(private val defaults: ContextDefaults) : CrashReportingService {

    class Entry(val timeMillis: Long, val key: String, val attributes: Map<String, String>)

    private val entries = ArrayDeque<Entry>()

    override val name: String = "breadcrumbs"
    override val isBreadcrumbsEnabled: Boolean = true

    val all: List<Entry> get() = synchronized(entries) { entries.toList() }

    override fun addBreadcrumb(key: String, attributes: Map<String, String>) {
        synchronized(entries) {
            entries.addLast(Entry(defaults.currentTimeMillis(), key, attributes))
            if (entries.size > 100) entries.removeFirst()
        }
    }

    override fun reportThrowable(throwable: Throwable) {
        addBreadcrumb("Error", mapOf("Message" to throwable.toString()))
    }
}
