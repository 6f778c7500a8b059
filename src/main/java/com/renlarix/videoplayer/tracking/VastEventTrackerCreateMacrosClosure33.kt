package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError

/**
 * Yields "1" when limit tracking is enabled, otherwise "0".
 */
internal object VastEventTrackerCreateMacrosClosure33 : (VastError?) -> String {
    override fun invoke(error: VastError?): String =
        if (VideoPlayerSettings.isLimitTrackingEnabled) "1" else "0"
}
