package app.telemetry

/**
 * What every task run shares: the operator source, the clock, the subscription it measures, the
 * results store, the release info and the SDK's settings its jobs read.
 */
class TaskSettings(
    val source: OperatorSource,
    val clock: ElapsedClock,
    val subscriptionId: Int,
    val repository: TaskDataSource,
    val deviceInfo: ConnectivityInfo,
    val config: BackgroundConfig,
) {
    /** The remote configuration the task's UPDATE_CONFIG job refreshes; set for a task that has one. */
    lateinit var remoteConfig: RemoteConfig
}
