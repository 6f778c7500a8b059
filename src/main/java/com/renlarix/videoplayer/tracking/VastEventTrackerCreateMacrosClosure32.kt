package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.device.lastKnownLocationData
import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError

internal object VastEventTrackerCreateMacrosClosure32 : (VastError?) -> String {
    override fun invoke(error: VastError?): String {
        return when {
            // Checked first, so with limit tracking on the result is "-2" and the location is
            // never read.
            VideoPlayerSettings.isLimitTrackingEnabled -> {
                "-2"
            }
            else -> {
                val location = lastKnownLocationData
                return when {
                    // No known location gives "-1"; latitude 1.5 and longitude 2.5 give "1.5,2.5",
                    // joined unencoded.
                    location != null -> {
                        "${location.latitude},${location.longitude}"
                    }
                    else -> {
                        "-1"
                    }
                }
            }
        }
    }
}
