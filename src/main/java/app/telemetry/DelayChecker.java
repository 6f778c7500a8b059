package app.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * The scheduler's task store: the tasks it has scheduled, queued or left waiting for their
 * triggers, one entry per task id. It also keeps tasks apart in time: after a run is recorded, a
 * task waits its spacing delay before it may run again.
 */
public final class DelayChecker {
    private volatile long lastRunMillis = -1L;
    private final List<ExecutionContext> tasks = new ArrayList<>();

    public final void recordRun(long timeMillis) {
        lastRunMillis = timeMillis;
    }

    public final boolean isDelayed(ExecutionContext task) {
        long spacing = task.getSchedule().spacingDelayInMillis;
        return spacing > 0 && lastRunMillis >= 0 && System.currentTimeMillis() - lastRunMillis < spacing;
    }

    /** Stores the task, replacing the entry of the same id. */
    public final synchronized void add(ExecutionContext task) {
        remove(task);
        tasks.add(task);
    }

    /** Replaces the entry of the same id; a task not stored is not added. */
    public final synchronized void update(ExecutionContext task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == task.getId()) {
                tasks.set(i, task);
                return;
            }
        }
    }

    public final synchronized void remove(ExecutionContext task) {
        tasks.removeIf(stored -> stored.getId() == task.getId());
    }

    public final synchronized void removeByName(ExecutionContext task) {
        tasks.removeIf(stored -> stored.getName().equals(task.getName()));
    }

    /** Whether this very id is stored. */
    public final synchronized boolean isCurrent(ExecutionContext task) {
        for (ExecutionContext stored : tasks) {
            if (stored.getId() == task.getId()) {
                return true;
            }
        }
        return false;
    }

    /** Stores a copy of the task in the waiting state; the caller's instance keeps its state. */
    public final synchronized void markWaiting(ExecutionContext task) {
        add(task.waitingCopy());
    }

    public final synchronized List<ExecutionContext> getAll() {
        return new ArrayList<>(tasks);
    }

    /** The stored tasks that wait for their time: neither running, ended nor waiting for triggers. */
    public final synchronized List<ExecutionContext> getQueued() {
        return withState(JobState.UNSCHEDULED);
    }

    /** The stored tasks that wait for their triggers. */
    public final synchronized List<ExecutionContext> getPending() {
        return withState(JobState.WAITING_FOR_TRIGGERS);
    }

    /** How many stored tasks carry this task's name. */
    public final synchronized int countSimilar(ExecutionContext task) {
        int count = 0;
        for (ExecutionContext stored : tasks) {
            if (stored.getName().equals(task.getName())) {
                count++;
            }
        }
        return count;
    }

    private List<ExecutionContext> withState(JobState state) {
        List<ExecutionContext> found = new ArrayList<>();
        for (ExecutionContext stored : tasks) {
            if (stored.getState() == state) {
                found.add(stored);
            }
        }
        return found;
    }
}
