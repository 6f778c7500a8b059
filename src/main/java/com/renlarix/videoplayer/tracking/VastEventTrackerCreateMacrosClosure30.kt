package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.rtb.IfaType
import com.renlarix.videoplayer.model.VastError

/**
 * Always yields the ANDROID_ID type value; the error argument is ignored.
 */
internal object VastEventTrackerCreateMacrosClosure30 : (VastError?) -> String {
    override fun invoke(error: VastError?): String = IfaType.ANDROID_ID.value
}
