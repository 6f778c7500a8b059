package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError

/**
 * Yields the advertising id unencoded, or "-1" when it is null.
 */
internal object VastEventTrackerCreateMacrosClosure29 : (VastError?) -> String {
    override fun invoke(error: VastError?): String =
        VideoPlayerSettings.advertisingId ?: "-1"
}
