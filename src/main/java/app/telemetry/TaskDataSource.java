package app.telemetry;

import java.util.List;

/**
 * The stored job results, found by task name and task id.
 */
public interface TaskDataSource {
    List<String> getAllTaskIds();

    List<Long> getTaskIdsByName(String taskName);

    long insert(JobResultBase result);

    List<JobResultBase> getTasks(List<Long> taskIds);

    boolean hasTask(long taskId, String taskName);

    int deleteTasks(List<Long> taskIds);

    int deleteOlderThan(long ageMillis);
}
