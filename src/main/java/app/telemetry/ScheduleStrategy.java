package app.telemetry;

public abstract class ScheduleStrategy  {
   public ScheduleStrategy(ElapsedClock clock) {
        this.clock = clock;
    }

    public abstract ScheduleData reschedule(ScheduleData scheduleData, int maxNumOfItemsTobeExecuted, long delayPerExecution);

    /**
     * Compares wall-clock time, not the elapsed clock this strategy holds.
     */
    public boolean isDue(ScheduleData scheduleData) {
        return System.currentTimeMillis() >= scheduleData.scheduleExecutionTime;
    }

    public final ElapsedClock clock;
}
