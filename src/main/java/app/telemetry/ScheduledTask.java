/*
 * Abstract base for a task that holds an executor and an elapsed-time clock. Subclasses define
 * start, cancel, finish, complete and error reporting.
 */
package app.telemetry;

public abstract class ScheduledTask {

    public ScheduledTask(
            Executor2 executor,
            ElapsedClock clock
    ) {
        this.executor = executor;
        this.clock = clock;
    }

    public abstract void start();

    public abstract void reportError(String errorType);

    public abstract void cancel();

    public abstract void finish();

    public abstract void complete();

    public final Executor2 executor;

    public final ElapsedClock clock;

}
