/*
 * Groups the collaborators a throughput test executor needs. All are fixed at construction except
 * the listener, which starts null and is assigned afterwards.
 */
package app.telemetry;

import java.util.concurrent.ThreadFactory;

public final class ExecutorConfig {
    public ThroughputTestListener listener;
    public final ServerResponseConfig scheduler;
    public final SessionController sessionManager;
    public final ThreadTracker threadTracker;
    public final ThreadFactory threadFactory;

    public ExecutorConfig(ServerResponseConfig scheduler, SessionController sessionManager, ThreadTracker threadTracker, ThreadFactory threadFactory) {
        this.scheduler = scheduler;
        this.sessionManager = sessionManager;
        this.threadTracker = threadTracker;
        this.threadFactory = threadFactory;
    }
}
