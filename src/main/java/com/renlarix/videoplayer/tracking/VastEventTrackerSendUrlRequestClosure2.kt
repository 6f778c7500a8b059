package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.FlowCollector

/**
 * Collector that discards every emitted result, success or failure alike.
 */
internal object VastEventTrackerSendUrlRequestClosure2 : FlowCollector<Either<Int>> {
    override fun emit(it: Either<Int>) {}
}
