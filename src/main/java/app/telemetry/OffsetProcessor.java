/*
 * Reschedules by copying the current ScheduleData, keeping its repeat period and setting the given
 * offset and timestamp.
 */
package app.telemetry;

import java.util.Objects;

public final class OffsetProcessor extends ScheduleStrategy {

    public OffsetProcessor(ElapsedClock elapsedClock) {
        super(elapsedClock);
    }

    @Override
    public final ScheduleData reschedule(ScheduleData currentSchedule, int offSet, long timeStamp) {
        Objects.toString(currentSchedule);
        // The fourth argument is timeStamp plus repeatPeriodInMillis, so 1000 and 500 give 1500.
        return ScheduleData.copy(currentSchedule,
                0L,
                0L,
                timeStamp,
                timeStamp + currentSchedule.repeatPeriodInMillis,
                offSet, false, false, false, 7487);
    }
}
