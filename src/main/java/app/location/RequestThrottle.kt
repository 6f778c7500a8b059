/*
 * Decides whether background requests may run, using a counter and per-priority timestamps kept in
 * KeyValueStore. The counter is read and written only under one lock shared by every instance, so
 * increments and resets do not interleave. shouldRequest combines a sync-state rule with isDue,
 * which compares the stored timestamp for a priority against the interval set for it.
 */
package app.location

class RequestThrottle(
    private val settings: RuntimeSettings,
    private val store: KeyValueStore
) : SettingsChecker {

    override fun canRefresh(): Boolean =
        store.getSession().let { it == null || it.lastRefreshMillis.clampNonNegative() > it.minRefreshIntervalMillis }

    override fun canRunNow(): Boolean =
        synchronized(lock) { store.putInt2((store.getInt2() ?: 0) + 1) }

    override fun shouldRequest(priority: Priority, state: SyncState): Boolean =
        when (state) {
            // In the idle state a request is allowed only once the counter has reached the
            // configured maximum.
            SyncState.IdleState -> currentCount() >= settings.maxRequestsPerWindow
            SyncState.SyncedState, SyncState.SyncingState -> true
            SyncState.FailedState -> false
        } && isDue(priority)

    override fun resetWindow(): Boolean =
        synchronized(lock) { store.putInt2(0) }

    fun currentCount(): Int = synchronized(lock) { store.getInt2() ?: 0 }

    fun isDue(priority: Priority): Boolean =
        store.getLong2(priority).isOlderThan(intervalFor(priority))

    /**
     * A null timestamp counts as older, so a priority that has never been recorded is always due.
     */
    fun Long?.isOlderThan(thresholdMillis: Long): Boolean =
        this?.clampNonNegative()?.let { it > thresholdMillis } != false

    fun intervalFor(priority: Priority): Long = when (priority) {
        Priority.LowPriority -> settings.lowPriorityIntervalMillis
        Priority.NormalPriority -> settings.normalPriorityIntervalMillis
        Priority.HighPriority -> settings.highPriorityIntervalMillis
        Priority.CriticalPriority -> settings.criticalPriorityIntervalMillis
    }

    companion object {
        private val lock = Any()
    }
}
