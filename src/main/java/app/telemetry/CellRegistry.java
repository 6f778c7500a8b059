package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * The trigger conditions registered on the event bus, each once; a task's trigger holds when a
 * registered condition of its scan type is satisfied for the task.
 */
public final class CellRegistry {
    private final List<StateMatcher> conditions = new ArrayList<>();

    public final synchronized void add(StateMatcher condition) {
        if (!conditions.contains(condition)) {
            conditions.add(condition);
        }
    }

    public final synchronized void remove(StateMatcher condition) {
        conditions.remove(condition);
    }

    public final synchronized boolean isSatisfied(ExecutionContext task, ScanType type) {
        for (StateMatcher condition : conditions) {
            if (condition.getCurrentState() == type && condition.isSatisfied(task)) {
                return true;
            }
        }
        return false;
    }
}
