/*
 * Maps each entry of VideoPlayerSettings.supportedApiFrameworks to the text of its value, then
 * passes that list through encodeUriComponent; the error is ignored.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

internal object VastEventTrackerCreateMacrosClosure2 : (VastError?) -> String {
    override fun invoke(error: VastError?): String = VideoPlayerSettings.supportedApiFrameworks
        .map { it.value.toString() }
        .encodeUriComponent()
}
