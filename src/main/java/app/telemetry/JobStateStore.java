package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state events the jobs report (START, STOP, ERROR ...), each as "type:event".
 */
public final class JobStateStore {
    public final List<String> events = new ArrayList<>();

    public synchronized void record(String jobType, String event) {
        events.add(jobType + ":" + event);
    }

    public synchronized List<String> snapshot() {
        return new ArrayList<>(events);
    }
}
