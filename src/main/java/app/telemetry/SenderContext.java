package app.telemetry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The owner of a UDP probe test's sessions (ScheduledSendTask starts each): the test's settings,
 * the socket buffer sizes in bytes its channels use (0 keeps the system's), the number of sessions
 * running and the sessions that have ended.
 */
public final class SenderContext {
    public final ChannelParams testConfig;
    public final int sendOptions;
    public final int receiveOptions;
    public final AtomicInteger running = new AtomicInteger();
    public final List<ProbeSession> finished = new CopyOnWriteArrayList<>();

    public SenderContext(ChannelParams testConfig, int sendOptions, int receiveOptions) {
        this.testConfig = testConfig;
        this.sendOptions = sendOptions;
        this.receiveOptions = receiveOptions;
    }

    /** A running session's place among the owner's sessions. */
    public final class PoolHandle implements SessionCallback {
        @Override
        public void onStart() {
            running.incrementAndGet();
        }

        @Override
        public void onFinish(ProbeSession session) {
            finished.add(session);
            running.decrementAndGet();
        }
    }
}
