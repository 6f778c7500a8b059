package app.telemetry;

/**
 * Hands tasks to the executor that runs them (now, or at their time) and keeps the wake-up job
 * at the time of the task last queued.
 */
public final class TaskDispatcher {
    public final Scheduler executor;
    public final FsListener wakeUps;

    public TaskDispatcher(Scheduler executor, FsListener wakeUps) {
        this.executor = executor;
        this.wakeUps = wakeUps;
    }

    /** Runs the task now; with ignoreDelay it does not wait for its scheduled time. */
    public final void execute(ExecutionContext task, boolean ignoreDelay) {
        wakeUps.onStarted(task);
        executor.schedule(task, ignoreDelay);
    }

    /** Runs the task at its scheduled time. */
    public final void queue(ExecutionContext task) {
        wakeUps.onUpdated(task, false);
        executor.schedule(task, false);
    }

    /** Stops the task if it runs and takes it back. */
    public final void remove(ExecutionContext task) {
        executor.cancel(task);
        wakeUps.onStopped(task);
    }

    /** Forgets the task's run without stopping it, and gives the task back. */
    public final ExecutionContext reset(ExecutionContext task) {
        executor.remove(task);
        return task;
    }
}
