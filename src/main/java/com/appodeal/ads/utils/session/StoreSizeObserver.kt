package com.appodeal.ads.utils.session

import kotlinx.coroutines.flow.update

internal class StoreSizeObserver(private val manager: SessionManagerImpl) {
    private var storeSize: Int = 0

    // Keeps only the latest [storeSize] sessions, persists them and publishes the trimmed history.
    private fun update() {
        // The update lambda may run more than once under contention, so save can repeat with the
        // same trimmed list.
        manager.mutableState.update {
            val list = it.history.takeLast(storeSize)
            manager.storage.save(list)
            it.copy(history = list)
        }
    }

    suspend operator fun invoke(value: Int) {
        storeSize = value
        update()
    }
}
