package app.telemetry

/**
 * Makes the collection a task run's jobs put their results into.
 */
class ResultFactory {
    fun create(taskName: String): TaskResults = TaskResults(taskName)
}

/**
 * The results one task run has gathered and not yet handed to the results store.
 */
class TaskResults(val taskName: String) {
    val results: MutableList<JobResultBase> = java.util.Collections.synchronizedList(ArrayList())

    fun add(result: JobResultBase) {
        results.add(result)
    }
}
