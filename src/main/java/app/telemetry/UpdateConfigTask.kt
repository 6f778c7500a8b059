package app.telemetry

/**
 * Refreshes the remote configuration and reports one result per run.
 */
class UpdateConfigTask constructor(
    val configRepository: ConfigRepository,
    val clock: ElapsedClock,
    jobParams: JobParams,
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
        configRepository.update(jobConfig().settings.remoteConfig.configKey)
        updateConfigResult = UpdateConfigResult(jobId, taskName(), timestamp)
        progressListener?.onResult(updateConfigTag, updateConfigResult)
        // finish runs before onFinished, so listeners are told only after the base job has
        // completed.
        super.finish(batteryOptimizationInfo, locationMode)

        progressListener?.onFinished(updateConfigTag, updateConfigResult)
    }

    override fun jobName(): String {
        return updateConfigTag
    }
}
