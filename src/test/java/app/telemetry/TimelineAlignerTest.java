package app.telemetry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The first commit's fixed-window strategy: windows past are skipped, a run keeps its spacing. */
public class TimelineAlignerTest {
    @Test
    public void theNextRunIsTheFirstWindowAheadAtLeastOneCappedSpacingAfterTheRun() {
        long now = System.currentTimeMillis();
        // windows every 60 s from 250 s ago; spacing 90 s is capped at one period
        ScheduleData schedule = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, now - 250_000L, 0L,
                60_000L, 10, -1L, -1L, 0L, 90_000L, 0, false, false, false);

        ScheduleData next = new TimelineAligner(new ElapsedClock()).reschedule(schedule, 1, now);

        // the first window ahead is 50 s away, pushed to 60 s after the run
        assertEquals(now + 60_000L, next.scheduleExecutionTime);
        assertEquals(now, next.lastSuccessfulExecutionTime);
        assertEquals(1, next.currentExecutionCount);
        assertEquals(ScheduleConfig.ScheduleType.FIXED_WINDOW, next.scheduleType);
    }

    @Test(timeout = 5000)
    public void aWindowThatDoesNotRepeatRunsAtOnceWhenItsStartHasPassed() {
        long now = System.currentTimeMillis();
        ScheduleData schedule = new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, now - 250_000L, 0L,
                0L, 10, -1L, -1L, 0L, 90_000L, 0, false, false, false);

        assertEquals(now, new TimelineAligner(new ElapsedClock()).reschedule(schedule, 1, now).scheduleExecutionTime);
    }
}
