package app.telemetry;

/**
 * Windows fixed to the time the task was added: the n-th run is due at time added + initial
 * delay + n repeat periods, and windows already past are skipped.
 */
public final class FixedWindowStrategy extends ScheduleStrategy {
    public FixedWindowStrategy(ElapsedClock clock) {
        super(clock);
    }

    @Override
    public ScheduleData reschedule(ScheduleData scheduleData, int index, long nowMillis) {
        int count = scheduleData.currentExecutionCount + 1;
        long period = scheduleData.repeatPeriodInMillis;
        long next = scheduleData.timeAddedInMillis + scheduleData.initialDelayInMillis + period * count;
        long now = nowMillis;
        if (period > 0 && next <= now) {
            next += ((now - next) / period + 1) * period;
        }
        return nextRun(scheduleData, next, count);
    }
}
