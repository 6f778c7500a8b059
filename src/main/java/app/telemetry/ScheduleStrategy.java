package app.telemetry;

public abstract class ScheduleStrategy  {
   public ScheduleStrategy(ElapsedClock clock) {
        this.clock = clock;
    }

    /**
     * The schedule of the next run after the run of the given index, counted from nowMillis.
     */
    public abstract ScheduleData reschedule(ScheduleData scheduleData, int index, long nowMillis);

    /**
     * Compares wall-clock time, not the elapsed clock this strategy holds.
     */
    public boolean isDue(ScheduleData scheduleData) {
        return System.currentTimeMillis() >= scheduleData.scheduleExecutionTime;
    }

    public final ElapsedClock clock;

    /**
     * The schedule with its next execution time and execution count; the rest is kept.
     */
    protected static ScheduleData nextRun(ScheduleData d, long scheduleExecutionTime, int currentExecutionCount) {
        return new ScheduleData(d.scheduleType, d.timeAddedInMillis, d.initialDelayInMillis, d.repeatPeriodInMillis,
                d.repeatCount, d.startingExecutionTime, d.lastSuccessfulExecutionTime, scheduleExecutionTime,
                d.spacingDelayInMillis, currentExecutionCount, d.rescheduleForTriggers, d.manualExecution,
                d.consentRequired);
    }
}
