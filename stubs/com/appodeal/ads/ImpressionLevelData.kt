// Stand-in for the ad SDK (not served here): what a network tells about one impression.
package com.appodeal.ads

class ImpressionLevelData(
    val network: String,
    val adUnitName: String?,
    val revenue: Double?,
    val currency: String?,
    val precision: String?,
)
