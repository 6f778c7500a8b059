package app.location

/**
 * One record posted to anon/gt for a fix: coarse (rounded) coordinates, the VPN level rank, the
 * connection state value, the postal code found for the fix and the app that sent it.
 */
data class GtRequest(
    val latitudeCoarse: Double,
    val longitudeCoarse: Double,
    val vpnStatus: Int,
    val connectionStatus: Int,
    val postalCode: String?,
    val app: String
) : IntHashHelper
