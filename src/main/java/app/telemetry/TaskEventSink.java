package app.telemetry;

import java.util.HashMap;
import java.util.Map;

/**
 * Records which trigger last let each task run, by task id.
 */
public final class TaskEventSink {
    private final Map<Long, String> lastTriggers = new HashMap<>();

    public final synchronized void record(long taskId, String triggerCode) {
        lastTriggers.put(taskId, triggerCode);
    }
}
