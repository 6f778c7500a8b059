package app.telemetry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The results store for tests that only need its rules, in memory. */
final class InMemoryResults implements TaskDataSource {
    final List<JobResultBase> results = Collections.synchronizedList(new ArrayList<>());

    @Override
    public synchronized List<String> getAllTaskIds() {
        List<String> names = new ArrayList<>();
        for (JobResultBase r : results) {
            if (!names.contains(r.getTaskName())) {
                names.add(r.getTaskName());
            }
        }
        return names;
    }

    @Override
    public synchronized List<Long> getTaskIdsByName(String taskName) {
        List<Long> ids = new ArrayList<>();
        for (JobResultBase r : results) {
            if (r.getTaskName().equals(taskName)) {
                ids.add(r.getTaskId());
            }
        }
        return ids;
    }

    @Override
    public synchronized long insert(JobResultBase result) {
        results.add(result);
        return 1;
    }

    @Override
    public synchronized List<JobResultBase> getTasks(List<Long> taskIds) {
        List<JobResultBase> found = new ArrayList<>();
        for (JobResultBase r : results) {
            if (taskIds.contains(r.getTaskId())) {
                found.add(r);
            }
        }
        return found;
    }

    @Override
    public synchronized boolean hasTask(long taskId, String taskName) {
        return !getTasks(Collections.singletonList(taskId)).isEmpty();
    }

    @Override
    public synchronized int deleteTasks(List<Long> taskIds) {
        int before = results.size();
        results.removeIf(r -> taskIds.contains(r.getTaskId()));
        return before - results.size();
    }

    @Override
    public int deleteOlderThan(long ageMillis) {
        return 0;
    }
}
