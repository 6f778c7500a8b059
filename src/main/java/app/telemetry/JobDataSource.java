package app.telemetry;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out the ids of the results the jobs made with it produce, rising from the time it was made.
 */
public final class JobDataSource {
    private final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    public long nextId() {
        return lastId.incrementAndGet();
    }
}
