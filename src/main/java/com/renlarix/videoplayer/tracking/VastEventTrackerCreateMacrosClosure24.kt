package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

/**
 * Always yields the fixed string "-1"; the error argument is never read.
 */
internal object VastEventTrackerCreateMacrosClosure24 : (VastError?) -> String {
    override fun invoke(error: VastError?): String = "-1"
}
