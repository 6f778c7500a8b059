package app.telemetry

import app.telemetry.Media.Manifest

/**
 * Each value is fixed at construction; copy makes a changed item.
 */
data class VideoConfigItem(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
    val manifest: Manifest,
    val ignoreDeviceScreenResolutionProbability: Int
)
