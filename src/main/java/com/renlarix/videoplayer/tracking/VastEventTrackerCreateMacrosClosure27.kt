package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

/**
 * Always yields the literal "AdVerifications", whatever error is passed.
 */
internal object VastEventTrackerCreateMacrosClosure27 : (VastError?) -> String {
    override fun invoke(error: VastError?): String = "AdVerifications"
}
