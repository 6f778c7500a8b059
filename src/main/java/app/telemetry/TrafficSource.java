package app.telemetry;

import java.util.concurrent.ThreadFactory;

/**
 * The traffic sampling of one video test: the counters it reads, the player it samples for, and
 * the thread that runs its sampler (TrafficSampler).
 */
public final class TrafficSource {
    public final StatsSource counters;
    public final ServiceHolder serviceHolder;
    public final ThreadFactory threadFactory;
    public Thread thread;

    public TrafficSource(StatsSource counters, ServiceHolder serviceHolder, ThreadFactory threadFactory) {
        this.counters = counters;
        this.serviceHolder = serviceHolder;
        this.threadFactory = threadFactory;
    }
}
