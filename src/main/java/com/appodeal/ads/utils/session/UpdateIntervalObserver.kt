/*
 * Replaces the manager's update job when the interval changes, relaunching updateSessionInterval
 * in the manager's scope.
 */
package com.appodeal.ads.utils.session

import kotlinx.coroutines.launch

internal class UpdateIntervalObserver(private val manager: SessionManagerImpl) {
    suspend operator fun invoke(value: Long) {
        // Cancel first so the old job is not left running alongside the new one.
        manager.updateJob?.cancel()
        manager.updateJob = manager.scope.launch {
            updateSessionInterval(manager)
        }
    }
}
