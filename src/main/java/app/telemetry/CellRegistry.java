package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * The trigger conditions registered on the event bus, each once.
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
}
