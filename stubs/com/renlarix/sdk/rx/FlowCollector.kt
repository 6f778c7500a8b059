// Stand-in for the MobileFuse SDK (not served here): a receiver of emitted values.
package com.renlarix.sdk.rx

interface FlowCollector<T> {
    fun emit(it: T)
}
