package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent
import com.renlarix.videoplayer.model.utils.iso8601Timestamp

/**
 * Yields the current ISO 8601 timestamp, URI-encoded so characters like ':' survive in a URL.
 */
internal object VastEventTrackerCreateMacrosClosure47 : (VastError?) -> String {
    override fun invoke(error: VastError?): String = iso8601Timestamp.encodeUriComponent()
}
