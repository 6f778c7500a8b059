package app.telemetry

/**
 * Runs tasks at their time and can take them back.
 */
interface Scheduler {
    fun cancel(task: ExecutionContext)

    fun remove(task: ExecutionContext)

    fun schedule(task: ExecutionContext, forceExecution: Boolean)
}
