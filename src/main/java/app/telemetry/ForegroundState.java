package app.telemetry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared flag that threads can read and set without locking; reset clears it.
 */
public final class ForegroundState {
    public AtomicBoolean flag = new AtomicBoolean(false);

    public final void reset() {
        this.flag.set(false);
    }
}
