package app.telemetry;

/**
 * Keeps tasks apart in time: after a run is recorded, a task waits its spacing delay before it
 * may run again.
 */
public final class DelayChecker {
    private volatile long lastRunMillis = -1L;

    public final void recordRun(long timeMillis) {
        lastRunMillis = timeMillis;
    }

    public final boolean isDelayed(ExecutionContext task) {
        long spacing = task.getSchedule().spacingDelayInMillis;
        return spacing > 0 && lastRunMillis >= 0 && System.currentTimeMillis() - lastRunMillis < spacing;
    }
}
