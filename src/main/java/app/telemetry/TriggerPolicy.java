package app.telemetry;

/**
 * Whether a registered trigger may go: verify gives 1 when no stored task names it among its
 * triggers, constraints or dependencies, 0 while one still does.
 */
public final class TriggerPolicy {
    public final DelayChecker tasks;

    public TriggerPolicy(DelayChecker tasks) {
        this.tasks = tasks;
    }

    public final int verify(StateMatcher trigger) {
        String id = trigger.id();
        for (ExecutionContext task : tasks.getAll()) {
            for (ScanType type : task.getTriggers()) {
                if (type.name().equals(id)) {
                    return 0;
                }
            }
            for (StateMatcher condition : task.getConstraints()) {
                if (condition.id().equals(id)) {
                    return 0;
                }
            }
            for (StateMatcher dependency : task.getDependencies()) {
                if (dependency.id().equals(id)) {
                    return 0;
                }
            }
        }
        return 1;
    }
}
