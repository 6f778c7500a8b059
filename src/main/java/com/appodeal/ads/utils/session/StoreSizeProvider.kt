/*
 * Builds a new mutable state flow from stored sessions, loaded using the tracker's current store
 * size.
 */
package com.appodeal.ads.utils.session

import kotlinx.coroutines.flow.MutableStateFlow

internal class StoreSizeProvider(private val manager: SessionManagerImpl) {
    operator fun invoke() =
        MutableStateFlow(manager.storage.load(manager.sessionTracker.storeSizeFlow.value))
}
