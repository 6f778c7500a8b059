package app.telemetry;

import java.util.Objects;

/**
 * Decides whether a scheduled task is due, based on either its first-run delay or its spacing
 * delay.
 */
public final class ExpiryCheckPolicy extends ScheduleStrategy {
    public final ElapsedClock timeSource;

    public ExpiryCheckPolicy(ElapsedClock timeSourceControl) {
        super(timeSourceControl);
        this.timeSource = timeSourceControl;
    }

    @Override
    public final boolean isDue(ScheduleData scheduleData) {
        boolean elapsed;
        Objects.toString(scheduleData);
        // After the task has run at least once, the spacing counts from the last successful run.
        // Before that, the initial delay counts from the time the task was added.
        if (scheduleData.currentExecutionCount > 0) {
            this.timeSource.getClass();
            // The comparison is strict: when the two times are equal, the task is not due yet.
            elapsed = System.currentTimeMillis() > scheduleData.spacingDelayInMillis + scheduleData.lastSuccessfulExecutionTime;
        } else {
            this.timeSource.getClass();
            elapsed = System.currentTimeMillis() > scheduleData.initialDelayInMillis + scheduleData.timeAddedInMillis;
        }
        if (!elapsed) {
            return false;
        }
        return true;
    }

    @Override
    public final ScheduleData reschedule(ScheduleData scheduleData, int count, long timestamp) {
        // The trailing 7487 is a bitmask that tells copy which fields to keep, so changing the
        // argument list means the mask must change too.
        return ScheduleData.copy(scheduleData, 0L, 0L, timestamp, -1L, count, false, false, false, 7487);
    }
}
