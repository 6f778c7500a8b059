// Stand-in for the video player of the MobileFuse network (not served here): fills the VAST
// macros of a tracking URL through the player's macro closures and sends the request.
package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.FlowCollector
import com.renlarix.videoplayer.model.VastError
import java.net.HttpURLConnection
import java.net.URL

internal class VastEventTracker(
    private val collector: FlowCollector<Either<Int>> = VastEventTrackerSendUrlRequestClosure2,
) {

    // The fixed-value closures carry no name of their own; they are named here by the VAST macro
    // whose value they give, in the closures' (alphabetical) order.
    fun createMacros(): Map<String, (VastError?) -> String> = linkedMapOf(
        "[APIFRAMEWORKS]" to VastEventTrackerCreateMacrosClosure2,
        "[CLICKTYPE]" to VastEventTrackerCreateMacrosClosure4,
        "[ADCATEGORIES]" to VastEventTrackerCreateMacrosClosure6,
        "[ADCOUNT]" to VastEventTrackerCreateMacrosClosure7,
        "[BREAKPOSITION]" to VastEventTrackerCreateMacrosClosure8,
        "[BLOCKEDADCATEGORIES]" to VastEventTrackerCreateMacrosClosure9,
        "[CLIENTUA]" to VastEventTrackerCreateMacrosClosure18,
        "[CONTENTID]" to VastEventTrackerCreateMacrosClosure19,
        "[CONTENTPLAYHEAD]" to VastEventTrackerCreateMacrosClosure20,
        "[CONTENTURI]" to VastEventTrackerCreateMacrosClosure21,
        "[DEVICEIP]" to VastEventTrackerCreateMacrosClosure22,
        "[DOMAIN]" to VastEventTrackerCreateMacrosClosure24,
        "[ERRORCODE]" to VastEventTrackerCreateMacrosClosure26,
        "[EXTENSIONS]" to VastEventTrackerCreateMacrosClosure27,
        "[GDPRCONSENT]" to VastEventTrackerCreateMacrosClosure28,
        "[IFA]" to VastEventTrackerCreateMacrosClosure29,
        "[IFATYPE]" to VastEventTrackerCreateMacrosClosure30,
        "[LATLONG]" to VastEventTrackerCreateMacrosClosure32,
        "[LIMITADTRACKING]" to VastEventTrackerCreateMacrosClosure33,
        "[MEDIAMIME]" to VastEventTrackerCreateMacrosClosure34,
        "[MEDIAPLAYHEAD]" to VastEventTrackerCreateMacrosClosure35,
        "[INVENTORYSTATE]" to VastEventTrackerCreateMacrosClosure37,
        "[PLACEMENTTYPE]" to VastEventTrackerCreateMacrosClosure41,
        "[PODSEQUENCE]" to VastEventTrackerCreateMacrosClosure42,
        "[REASON]" to VastEventTrackerCreateMacrosClosure43,
        "[REGULATIONS]" to VastEventTrackerCreateMacrosClosure44,
        "[SERVERSIDE]" to VastEventTrackerCreateMacrosClosure45,
        "[SERVERUA]" to VastEventTrackerCreateMacrosClosure46,
        "[TIMESTAMP]" to VastEventTrackerCreateMacrosClosure47,
        "[UNIVERSALADID]" to VastEventTrackerCreateMacrosClosure49,
        "[VASTVERSIONS]" to VastEventTrackerCreateMacrosClosure50,
    )

    fun fillMacros(url: String, error: VastError?): String =
        createMacros().entries.fold(url) { filled, (macro, value) ->
            if (filled.contains(macro)) filled.replace(macro, value(error)) else filled
        }

    // Fills the URL and requests it on a background thread; the status goes to the collector.
    fun sendUrlRequest(url: String, error: VastError?): Thread {
        val filled = fillMacros(url, error)
        return Thread {
            val result = runCatching {
                val connection = URL(filled).openConnection() as HttpURLConnection
                try {
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }
            }.fold({ Either.Success(it) }, { Either.Failure(it) })
            collector.emit(result)
        }.also { it.start() }
    }
}
