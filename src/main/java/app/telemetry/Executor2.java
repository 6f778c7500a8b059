package app.telemetry;

import java.util.concurrent.Executor;

/**
 * The executor a ScheduledTask runs its steps on.
 */
public interface Executor2 extends Executor {
}
