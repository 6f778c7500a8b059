/*
 * Yields the device IP from VideoPlayerSettings in URI-encoded form, ignoring the error argument.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

internal object VastEventTrackerCreateMacrosClosure22 : (VastError?) -> String {
    override fun invoke(error: VastError?): String {
        val deviceIp = VideoPlayerSettings.deviceIp
        val encodedIp = deviceIp?.encodeUriComponent()
        // A null deviceIp skips encoding entirely, so the result falls back to "-1".
        return encodedIp ?: "-1"
    }
}
