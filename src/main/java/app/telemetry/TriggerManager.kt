/*
 * Adds triggers to the locator's trigger registry, registering each one on the event bus and in
 * the cell registry, and removes them again. A trigger is removed when the policy's verify returns
 * 1 or when removal is forced. Its bus and cell-registry registration is dropped only when no
 * remaining trigger maps to the same receiver type. All of this work holds the trigger registry's
 * monitor.
 */
package app.telemetry

/**
 * Registers triggers in the trigger registry and removes them again.
 */
class TriggerManager (
    val serviceLocator: ServiceLocator
) {
    fun getTriggerRegistry(): TriggerRegistry
        = serviceLocator.triggerRegistry

    fun removeTriggers(cells: List<StateMatcher>, forceRemoval: Boolean) {
        cells.toString()
        synchronized(getTriggerRegistry() as Any) {
            for (cell in cells) {
                // verify returning 1 allows removal; removeAllTriggers forces it whatever verify
                // returns.
                if ((serviceLocator.policy as TriggerPolicy).verify(cell) == 1 || forceRemoval) {
                    getTriggerRegistry().remove(cell.id())
                    val currentType: ReceiverType? = serviceLocator.receiverTypes.find(cell.id())
                    if (currentType != null) {
                        // Unregister only when no remaining trigger uses the same receiver type
                        if (!getTriggerRegistry().getTriggersAsList().mapNotNull { dataSource ->
                            serviceLocator.receiverTypes.find(dataSource.id())
                        }.toSet().contains(currentType)) {
                            // Example: with two triggers of the same receiver type, removing the
                            // first leaves the bus and cell registration in place, and removing
                            // the second drops them.
                            serviceLocator.eventBus.unregister(cell)
                            (serviceLocator.cellRegistry as CellRegistry).remove(cell)
                        }
                    }
                    // lastUpdated is cleared so that a later registerTriggers fills it from
                    // settings again.
                    cell.context.lastUpdated = null
                }
            }
        }
    }

    fun removeAllTriggers() {
        synchronized(getTriggerRegistry() as Any) {
            // The list is taken while the lock is held; the synchronized block in removeTriggers
            // re-enters the same monitor.
            val allTriggers = getTriggerRegistry().getTriggersAsList()
            removeTriggers(allTriggers, true)
        }
    }

    companion object {
        fun registerTriggers(manager: TriggerManager, cellChecks: List<StateMatcher>) {
            synchronized(manager.getTriggerRegistry()) {
                for (cellCheck in cellChecks) {
                    val id = cellCheck.id()
                    val existingTrigger = manager.getTriggerRegistry().trigger(id)
                    // An existing trigger with this id is kept in the registry, yet the check is
                    // still registered on the event bus and in the cell registry.
                    if (existingTrigger == null) {
                        manager.getTriggerRegistry().addTrigger(id, cellCheck)
                    }
                    manager.serviceLocator.eventBus.register(cellCheck)
                    (manager.serviceLocator.cellRegistry as CellRegistry).add(cellCheck)
                    // Only an unset lastUpdated is seeded from the locator's settings.
                    if (cellCheck.context.lastUpdated == null) {
                        cellCheck.context.lastUpdated = manager.serviceLocator.settings.lastUpdated
                    }
                }
            }
        }
    }
}
