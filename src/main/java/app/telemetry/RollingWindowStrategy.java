package app.telemetry;

/**
 * Windows rolling from the last run: the next run is due one repeat period after now.
 */
public final class RollingWindowStrategy extends ScheduleStrategy {
    public RollingWindowStrategy(ElapsedClock clock) {
        super(clock);
    }

    @Override
    public ScheduleData reschedule(ScheduleData scheduleData, int maxNumOfItemsTobeExecuted, long delayPerExecution) {
        long next = System.currentTimeMillis() + scheduleData.repeatPeriodInMillis;
        return nextRun(scheduleData, next + maxNumOfItemsTobeExecuted * delayPerExecution,
                scheduleData.currentExecutionCount + 1);
    }
}
