package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

internal object VastEventTrackerCreateMacrosClosure34 : (VastError?) -> String {
    override fun invoke(error: VastError?): String {
        val supportedVideoContainers = VideoPlayerSettings.supportedVideoContainers
        val encodedSupportedVideoContainers = supportedVideoContainers.encodeUriComponent()

        // An empty encoded string is swapped for "-1", so this object never returns an empty
        // string; any non-empty encoding passes through unchanged.
        return when (encodedSupportedVideoContainers.isEmpty()) {
            true -> {
                "-1"
            }
            false -> {
                encodedSupportedVideoContainers
            }
        }
    }
}
