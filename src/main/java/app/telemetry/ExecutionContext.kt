package app.telemetry

/**
 * One scheduled task: its id and name, the endpoint its results go to, and its schedule.
 */
data class ExecutionContext(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleData,
) {
    fun describe(): String = "[$name:$id] $schedule"
}
