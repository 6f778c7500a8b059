package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.enumCollectionToString

/**
 * Yields the applicable data regulations via enumCollectionToString, with no "-1" fallback when
 * empty.
 */
internal object VastEventTrackerCreateMacrosClosure44 : (VastError?) -> String {
    override fun invoke(error: VastError?): String {
        return VideoPlayerSettings.applicableDataRegulations.enumCollectionToString()
    }
}
