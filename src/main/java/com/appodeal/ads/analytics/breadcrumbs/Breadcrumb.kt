/*
 * Models breadcrumb records for crash reporting. Each record gives a category key and a string
 * attribute map. The nested kinds differ only in which fields fill the map, and they leave out
 * optional ones that are null.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.AdNetwork
import com.appodeal.ads.MediatedAd
import com.appodeal.ads.modules.common.internal.adtype.AdType

internal interface Breadcrumb {

    val key: String

    fun getAttributes(): Map<String, String>

    class NavigationBreadcrumb(
        val state: String,
        val screen: String
    ) : Breadcrumb {

        override val key: String = "Navigation"

        override fun getAttributes(): Map<String, String> {
            return mapOf(
                "State" to state,
                "Screen" to screen
            )
        }
    }

    class NetworkApiBreadcrumb(
        val adType: AdType?,
        val request: String
    ) : Breadcrumb {

        override val key: String = "Network API"

        override fun getAttributes(): Map<String, String> {
            return buildMap {
                put("Request", request)
                // Ad type is added only when known, so the map holds one or two entries.
                adType?.let { put("Ad type", it.displayName) }
            }
        }
    }

    class MediationBreadcrumb(
        val event: String,
        val adType: AdType,
        val mediatedAd: MediatedAd<*, *, *, *>?
    ) : Breadcrumb {

        constructor(event: String, adType: AdType) : this(event, adType, null)

        /**
         * Both secondary constructors take the same two values in either order, and both leave
         * mediatedAd null.
         */
        constructor(adType: AdType, event: String) : this(event, adType)

        override val key: String = "Mediation Core"

        override fun getAttributes(): Map<String, String> {
            return buildMap {
                put("Event", event)
                put("Ad type", adType.displayName)
                // The network entry is left out if the mediated ad, its network or the network
                // name is null.
                mediatedAd?.adNetwork?.name?.let { put("Ad network", it) }
            }
        }
    }

    /**
     * Unlike the other kinds, whose keys are fixed, this key comes from the caller.
     */
    class EventBreadcrumb(
        override val key: String,
        val event: String,
        val message: String?
    ) : Breadcrumb {

        override fun getAttributes(): Map<String, String> {
            return buildMap {
                put("Event", event)
                message?.let { put("Message", it) }
            }
        }
    }
}
