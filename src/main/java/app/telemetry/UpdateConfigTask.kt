package app.telemetry

/**
 * Refreshes the remote configuration and reports one result per run.
 */
class UpdateConfigTask constructor(
    val configRepository: ConfigStore,
    val clock: ElapsedClock,
    jobParams: ActionCallback,
) : BaseJob(jobParams) {

    val updateConfigTag = "UPDATE_CONFIG"

    lateinit var updateConfigResult: UpdateConfigResult


    override fun start(
        batteryOptimizationInfo: Long,
        locationMode: String,
        appStandbyBucket: String,
        discoveredWifiJobRanRecently: Boolean
    ) {
        super.start(batteryOptimizationInfo, locationMode, appStandbyBucket, discoveredWifiJobRanRecently)

        // The timestamp is taken before the update, so it marks when the run began.
        val timestamp = System.currentTimeMillis()
        configRepository.update(task.settings!!.remoteConfig.configKey)
        updateConfigResult = UpdateConfigResult(taskId, taskName(), timestamp)
        resultListener?.onPartialResult(updateConfigTag, updateConfigResult)
        // finish runs before onFinalResult, so listeners are told only after the base job has
        // completed.
        super.finish(batteryOptimizationInfo, locationMode)

        resultListener?.onFinalResult(updateConfigTag, updateConfigResult)
    }

    override fun getTypeName(): String {
        return updateConfigTag
    }
}
