package app.telemetry;

import java.util.Objects;

public final class OffsetProcessor extends ResolvedConfig {

    public OffsetProcessor(ElapsedClock elapsedClock) {
        super(elapsedClock);
    }

    @Override
    public final ScheduleData withOffset(ScheduleData currentSchedule, int offSet, long timeStamp) {
        Objects.toString(currentSchedule);
        return ScheduleData.copyWith(currentSchedule,
                0L,
                0L,
                timeStamp,
                timeStamp + currentSchedule.repeatPeriodInMillis,
                offSet, false, false, false, 7487);
    }
}
