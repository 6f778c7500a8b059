package app.telemetry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the tasks that must not run.
 */
public final class ExclusionFilter {
    private final Set<Long> excluded = Collections.synchronizedSet(new HashSet<>());

    public final void exclude(long taskId) {
        excluded.add(taskId);
    }

    /** A task that ended stopped does not run again under its id. */
    public final void track(ExecutionContext task) {
        if (task.getState() == JobState.STOPPED) {
            exclude(task.getId());
        }
    }

    public final boolean isExcluded(long taskId) {
        return excluded.contains(taskId);
    }
}
