package app.telemetry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The triggers the tasks have registered, by id, in the order they came.
 */
public final class TriggerRegistry {
    private final Map<String, StateMatcher> triggers = new LinkedHashMap<>();

    public final synchronized StateMatcher trigger(String id) {
        return triggers.get(id);
    }

    public final synchronized void addTrigger(String id, StateMatcher trigger) {
        triggers.put(id, trigger);
    }

    public final synchronized void remove(String id) {
        triggers.remove(id);
    }

    public final synchronized List<StateMatcher> getTriggersAsList() {
        return new ArrayList<>(triggers.values());
    }
}
