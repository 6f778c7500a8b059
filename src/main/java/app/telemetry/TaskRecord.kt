package app.telemetry

/**
 * The network context a task run started in: the operators and country of its subscription and
 * when it started.
 */
class TaskRecord(
    val repository: TaskDataSource,
    val source: OperatorSource,
    val clock: ElapsedClock,
    val deviceInfo: ConnectivityInfo,
    val taskName: String,
    val isUseful: Boolean,
    val subscriptionId: Int,
    val isRescheduled: Boolean,
) {
    var simOperator: String? = null
    var networkOperator: String? = null
    var countryIso: String? = null
    var createdAt: Long = 0L
}
