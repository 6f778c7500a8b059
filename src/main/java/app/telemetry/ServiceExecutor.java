/*
 * Thread pool with no core threads, no thread cap and a SynchronousQueue, so each task goes
 * straight to an idle or new thread; idle threads end after 60 seconds.
 */
package app.telemetry;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ServiceExecutor extends ThreadPoolExecutor {
    public final AdaptiveSettings settings;
    public ServiceExecutor(AdaptiveSettings settings) {
        super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue());
        this.settings = settings;
    }
}
