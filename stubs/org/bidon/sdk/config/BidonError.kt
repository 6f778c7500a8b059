// Stand-in for the Bidon SDK (not served here): why an auction or a show failed.
package org.bidon.sdk.config

sealed class BidonError(message: String) : Throwable(message) {
    object NoFill : BidonError("no fill")
    object AuctionFailed : BidonError("auction failed")
    object FullscreenAdNotReady : BidonError("ad not ready")
    class Unspecified(cause: Throwable?) : BidonError("unspecified: ${cause?.message}")

    override fun toString(): String = "BidonError(${message})"
}
