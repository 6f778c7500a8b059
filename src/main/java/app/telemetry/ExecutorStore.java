package app.telemetry;

import java.util.concurrent.Executor;

/**
 * The executors that asynchronous platform callbacks (such as cell info updates) are delivered on.
 */
public final class ExecutorStore {
    public final Executor primary;
    public final Executor secondary;

    public ExecutorStore(Executor primary, Executor secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
