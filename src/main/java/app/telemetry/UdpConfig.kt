/*
 * Groups UDP test items with an offset flag and completion method code.
 */
package app.telemetry

data class UdpConfig(
    val udpConfigItems: List<UdpConfigItem>,
    val packetSendingOffsetEnabled: Boolean,
    val testCompletionMethod: Int
)
