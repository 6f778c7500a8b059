package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

/**
 * Yields the error code as text, or "-1" if the error or its code is null.
 */
internal object VastEventTrackerCreateMacrosClosure26 : (VastError?) -> String {
    override fun invoke(error: VastError?): String = error?.errorCode?.toString() ?: "-1"
}
