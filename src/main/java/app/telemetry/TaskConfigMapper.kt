package app.telemetry

import scan.ScanType
import schedule.WindowType
import state.TaskState

/**
 * Converts between the stored comma-joined string form and the runtime execution context.
 */
class TaskConfigMapper(val app: ServiceLocator) :
    Converter<TaskConfigDto, ExecutionContext> {

    override fun toModel(dto: TaskConfigDto): ExecutionContext {
        val serverUrls =
            parseServers(dto.servers)
        val backupServerUrls =
            parseServers(dto.backupServers)

        val dataUsageConfig = ScheduleData(
            dto.scheduleType,
            dto.timeAddedInMillis,
            dto.initialDelayInMillis,
            dto.repeatPeriodInMillis,
            dto.repeatCount,
            dto.lastRunTimeInMillis,
            dto.scheduleExecutionTime,
            dto.spacingDelayInMillis,
            dto.backoffDelayInMillis,
            dto.currentExecutionCount,
            dto.isBackoffEnabled,
            dto.rescheduleOnFailure,
            dto.manualExecution

        )
        val jobs = dto.jobs

        // Names that createJob cannot resolve are dropped, so saving again can drop unknown jobs
        // for good.
        val jobResults = jobs.split(",").mapNotNull {
            app.jobFactory().createJob(it, dto.name)
        }

        // Unknown state names fall back to READY
        val state = TaskState.values().firstOrNull { it.name == dto.state } ?: TaskState.READY

        return ExecutionContext(
            dto.id,
            dto.name,
            dto.dataEndpoint,
            serverUrls,
            backupServerUrls,
            dataUsageConfig,
            jobResults,
            app.taskRepository(),
            app.resultRepository(),
            app.networkRepository(),
            app.telephonyRepository(),
            app.locationRepository(),
            app.wifiRepository(),
            app.deviceRepository(),
            app.permissionRepository(),
            state,
            dto.isEnabled,
            dto.shouldReport,
            dto.isNetworkRequired,
            dto.reschedulePolicy,
            dto.windowStartInMillis,
            dto.windowEndInMillis,
            WindowType.fromCode(dto.windowType),
            dto.canRunInBackground,
            dto.tags.split(",").filter {
                // Splitting an empty string gives one blank item; this filter turns it into an
                // empty list.
                it.isNotBlank()
            },
            dto.priority,
            app.dataUsageConverter().toDto(dto.dataUsage),
            dto.additionalInfo,
            app.scheduler()
        )
    }

    override fun toDto(entity: ExecutionContext): TaskConfigDto {
        return TaskConfigDto(
            entity.id,
            entity.name,
            entity.dataEndpoint,
            entity.servers.joinToString(separator = ",") { it.typeName() },
            entity.backupServers.joinToString(separator = ",") { it.typeName() },
            entity.schedule.initialDelayInMillis,
            entity.schedule.repeatPeriodInMillis,
            entity.schedule.backoffDelayInMillis,
            entity.schedule.repeatCount,
            entity.jobs.joinToString(separator = ",") { it.jobName() },
            entity.schedule.scheduleType,
            entity.schedule.timeAddedInMillis,
            entity.schedule.lastRunTimeInMillis,
            entity.schedule.scheduleExecutionTime,
            entity.schedule.spacingDelayInMillis,
            entity.schedule.currentExecutionCount,
            entity.state.name,
            entity.schedule.isBackoffEnabled,
            entity.schedule.rescheduleOnFailure,
            entity.schedule.manualExecution,
            entity.isEnabled,
            entity.shouldReport,
            entity.reschedulePolicy,
            entity.isNetworkRequired,
            entity.executionWindow.startInMillis,
            entity.executionWindow.endInMillis,
            entity.canRunInBackground,
            entity.executionWindow.type.code(),
            entity.tags.joinToString(separator = ",") {
                // A tag that contains a comma splits into separate tags when read back.
                it
            },
            entity.priority,
            app.dataUsageConverter().toModel(entity.dataUsage),
            entity.additionalInfo
        )
    }

    /**
     * Example: "A,,B" yields matchers for A and B; blank items and names unknown to ScanType are
     * skipped.
     */
    fun parseServers(serverList: String): List<StateMatcher> {

        return serverList
            .split(",")
            .filter {
                it.isNotBlank()
            }
            .mapNotNull {
                ScanType.fromName(it)?.let { type ->
                    app.stateMatcherFactory().create(type)
                }

            }
    }
}
