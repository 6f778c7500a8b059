// Stand-in for the ad SDK (not served here): its analytics, which turns each event into the
// parameters it reports and keeps them.
package com.appodeal.ads.analytics

import com.appodeal.ads.analytics.impl.EventParamsMapper
import com.appodeal.ads.analytics.models.Event

internal object Analytics {
    class Reported(val name: String, val params: Map<String, Any?>)

    private val reported = mutableListOf<Reported>()

    val all: List<Reported> get() = synchronized(reported) { reported.toList() }

    fun log(event: Any) {
        if (event is Event) {
            synchronized(reported) { reported += Reported(event::class.java.simpleName, EventParamsMapper.toParams(event)) }
        }
    }
}
