/*
 * Describes one video test item: a probability, quality, resource, routine and media manifest,
 * plus a probability for ignoring the device screen resolution.
 */
package app.telemetry

import app.telemetry.Media.Manifest

data class VideoConfigItem(
    @JvmField val probability: Int,
    @JvmField val quality: String,
    @JvmField val resource: String,
    @JvmField val routine: String,
    @JvmField val manifest: Manifest,
    @JvmField val ignoreDeviceScreenResolutionProbability: Int
)
