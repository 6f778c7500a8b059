package app.telemetry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the last decision taken for each task.
 */
public final class ResultRecorder {
    public final Map<Long, JobAction> lastActions = new ConcurrentHashMap<>();

    public final JobAction record(ExecutionContext task, JobAction action) {
        lastActions.put(task.getId(), action);
        return action;
    }
}
