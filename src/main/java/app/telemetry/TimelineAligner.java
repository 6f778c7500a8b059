package app.telemetry;

import java.util.Objects;

public final class TimelineAligner extends ScheduleStrategy {
    public final ElapsedClock source;

    public TimelineAligner(ElapsedClock elapsedClock) {
        super(elapsedClock);
        this.source = elapsedClock;
    }

    @Override
    public final ScheduleData reschedule(ScheduleData scheduleData, int index, long timeMillis) {
        Objects.toString(scheduleData);
        long timeAddedInMillis = scheduleData.timeAddedInMillis + scheduleData.initialDelayInMillis + (scheduleData.repeatPeriodInMillis * index);
        this.source.getClass();
        // Wall-clock time is compared here, so a clock change moves the result; a zero repeat
        // period skips this loop.
        if (scheduleData.repeatPeriodInMillis > 0 && timeAddedInMillis < System.currentTimeMillis()) {
            // Advance to the first period that is not in the past.
            int nextIndex = index;
            do {
                timeAddedInMillis = scheduleData.timeAddedInMillis + scheduleData.initialDelayInMillis + (scheduleData.repeatPeriodInMillis * nextIndex);
                nextIndex++;
                this.source.getClass();
            } while (timeAddedInMillis < System.currentTimeMillis());
        }
        long leadTime = timeAddedInMillis - timeMillis;
        long spacingDelayInMillis = scheduleData.spacingDelayInMillis;
        long repeatPeriodInMillis = scheduleData.repeatPeriodInMillis;
        // Spacing is capped at one period: spacing 90000 with period 60000 uses 60000.
        if (spacingDelayInMillis >= repeatPeriodInMillis) {
            spacingDelayInMillis = repeatPeriodInMillis;
        }
        // Keep at least the spacing delay, capped at one period, after the given time.
        if (leadTime < spacingDelayInMillis) {
            // E.g. target 10000 ms past timeMillis with spacing 30000 pushes the target 20000
            // later.
            timeAddedInMillis += spacingDelayInMillis - leadTime;
        }
        // The copy keeps the index given, not the advanced one; the mask 7487 selects which fields
        // keep their old values.
        return ScheduleData.copy(scheduleData, 0L, 0L, timeMillis, timeAddedInMillis, index, false, false, false, 7487);
    }
}
