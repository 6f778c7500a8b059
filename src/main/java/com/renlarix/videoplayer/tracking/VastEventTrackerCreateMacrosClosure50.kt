package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.enumCollectionToString

/**
 * Yields the supported VAST versions joined by enumCollectionToString, with no fallback when the
 * collection is empty.
 */
internal object VastEventTrackerCreateMacrosClosure50 : (VastError?) -> String {
    override fun invoke(error: VastError?): String {
        val supportedVastVersions = VideoPlayerSettings.supportedVastVersions
        val supportedVastVersionsString = supportedVastVersions.enumCollectionToString()
        return supportedVastVersionsString
    }
}
