/*
 * Bundles a ThroughputTestConfig, a ThreadTracker and a ThreadFactory fixed at construction; the
 * constructor leaves the ThroughputCallback field null until something assigns it.
 */
package app.telemetry;

import java.util.concurrent.ThreadFactory;

public final class Dependencies {
    public ThroughputCallback session;
    public final ThroughputTestConfig engine;
    public final ThreadTracker store;
    public final ThreadFactory config;

    public Dependencies(ThroughputTestConfig engine,
                        ThreadTracker store,
                        ThreadFactory config) {
        this.engine = engine;
        this.store = store;
        this.config = config;
    }
}
