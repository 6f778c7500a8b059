package app.telemetry;

/**
 * Windows rolling from the last run: the next run is due one repeat period after now.
 */
public final class RollingWindowStrategy extends ScheduleStrategy {
    public RollingWindowStrategy(ElapsedClock clock) {
        super(clock);
    }

    @Override
    public ScheduleData reschedule(ScheduleData scheduleData, int index, long nowMillis) {
        return nextRun(scheduleData, nowMillis + scheduleData.repeatPeriodInMillis, scheduleData.currentExecutionCount + 1);
    }
}
