package app.telemetry;

/**
 * Puts a job's final result among the results of the task run the job belongs to.
 */
public final class JobResultMapper {
    public void store(TaskResults results, JobResultBase result) {
        if (results != null && result != null) {
            results.add(result);
        }
    }
}
