/*
 * Supplies one process-wide AppContextHolder. It is built with argument 0 on the first read of
 * synchronizer and returned on every later read.
 */
package com.appodeal.ads.context

internal object SynchronizerProvider {

    private val synchronizerLazy = lazy(SynchronizerFactory)
    val synchronizer: AppContextHolder
        get() = synchronizerLazy.value

    private object SynchronizerFactory : () -> AppContextHolder {
        override fun invoke(): AppContextHolder = AppContextHolder(0)
    }
}
