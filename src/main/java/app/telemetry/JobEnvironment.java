package app.telemetry;

import java.util.concurrent.ThreadFactory;

/**
 * The threads a test job works with: the factory its workers come from and the tracker that tags
 * their traffic.
 */
public final class JobEnvironment {
    public final ThreadTracker threadRegistry;
    public final ThreadFactory threadFactory;

    public JobEnvironment(ThreadTracker threadRegistry, ThreadFactory threadFactory) {
        this.threadRegistry = threadRegistry;
        this.threadFactory = threadFactory;
    }
}
