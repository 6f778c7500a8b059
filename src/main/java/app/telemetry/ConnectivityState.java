package app.telemetry;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The network state of one measurement: the events its listeners reported, timed in ms since the
 * state was created, and whether the network changed while it ran.
 */
public final class ConnectivityState implements NetworkStateSource3 {
    public final long startElapsed = SystemClock.elapsedRealtime();
    public final List<TraceEvent> events = new ArrayList<>();
    public volatile boolean networkChanged;

    @Override
    public final long getTimestamp() {
        return SystemClock.elapsedRealtime() - startElapsed;
    }

    @Override
    public final void report(String name, TraceEvent.Attribute[] attributes, long time) {
        synchronized (events) {
            events.add(new TraceEvent(name, attributes, time, 0));
        }
    }
}
