package app.telemetry;

/**
 * Runs on events only: the next run is due at once, on the next event that comes.
 */
public final class EventBasedStrategy extends ScheduleStrategy {
    public EventBasedStrategy(ElapsedClock clock) {
        super(clock);
    }

    @Override
    public ScheduleData reschedule(ScheduleData scheduleData, int index, long nowMillis) {
        return nextRun(scheduleData, nowMillis, scheduleData.currentExecutionCount + 1);
    }
}
