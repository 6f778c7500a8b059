package app.telemetry

/**
 * A copy of the schedule with the named fields changed and the others kept.
 */
fun ScheduleData.copy(
    scheduleType: ScheduleConfig.ScheduleType? = this.scheduleType,
    timeAddedInMillis: Long = this.timeAddedInMillis,
    initialDelayInMillis: Long = this.initialDelayInMillis,
    repeatPeriodInMillis: Long = this.repeatPeriodInMillis,
    repeatCount: Int = this.repeatCount,
    startingExecutionTime: Long = this.startingExecutionTime,
    lastSuccessfulExecutionTime: Long = this.lastSuccessfulExecutionTime,
    scheduleExecutionTime: Long = this.scheduleExecutionTime,
    spacingDelayInMillis: Long = this.spacingDelayInMillis,
    currentExecutionCount: Int = this.currentExecutionCount,
    rescheduleForTriggers: Boolean = this.rescheduleForTriggers,
    manualExecution: Boolean = this.manualExecution,
    consentRequired: Boolean = this.consentRequired,
): ScheduleData = ScheduleData(
    scheduleType, timeAddedInMillis, initialDelayInMillis, repeatPeriodInMillis, repeatCount,
    startingExecutionTime, lastSuccessfulExecutionTime, scheduleExecutionTime, spacingDelayInMillis,
    currentExecutionCount, rescheduleForTriggers, manualExecution, consentRequired,
)
