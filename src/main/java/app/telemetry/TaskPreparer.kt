package app.telemetry

/**
 * Gives a task that has run the schedule of its next run, from its schedule type's strategy; a
 * task whose time has not come yet keeps its schedule. Either way it waits unscheduled.
 */
class TaskPreparer(val strategies: ScheduleStrategySelector) {
    fun prepare(task: ExecutionContext): ExecutionContext {
        val schedule = task.schedule
        val now = System.currentTimeMillis()
        if (schedule.scheduleExecutionTime > now) {
            return task.copy()
        }
        val next = strategies.select(schedule).reschedule(schedule, schedule.currentExecutionCount + 1, now)
        return task.copy(schedule = next)
    }
}
