/*
 * Bundles the platform, quality and video id as one immutable value.
 */
package app.telemetry

import app.telemetry.VideoPlatforms.Platform

internal data class RemoteUrlParameters(
    val platform: Platform,
    val quality: String,
    val videoId: String
)
