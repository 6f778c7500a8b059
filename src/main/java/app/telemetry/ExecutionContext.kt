package app.telemetry

/**
 * One scheduled task: its id and name, the endpoint its results go to, its schedule and its jobs,
 * the trigger conditions it waits for and its data limit.
 * Its jobs tell it how they end; the run's results are handed to the results store when a
 * SEND_RESULTS job comes up. The scheduler that dispatched it is told when it finishes or fails.
 * Its constraints are the conditions under which a run is stopped; afterId and beforeId name two
 * of its dependencies, the one that must come first and the one after it.
 */
data class ExecutionContext @JvmOverloads constructor(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleData,
    val jobs: List<BaseJob> = emptyList(),
    val settings: TaskSettings? = null,
    val isRescheduled: Boolean = false,
    val flagProvider: FlagProvider = FlagProvider(),
    val resultFactory: ResultFactory = ResultFactory(),
    val triggers: List<ScanType> = emptyList(),
    val reschedulePending: Boolean = false,
    val foregroundExempt: Boolean = false,
    val skipDeviceDataLimit: Boolean = false,
    val dataLimit: TaskDataLimit = TaskDataLimit(0L, 0L, DataUsageTracker.USAGE_ANY),
    val constraints: List<StateMatcher> = emptyList(),
    val dependencies: List<StateMatcher> = emptyList(),
    val afterId: String? = null,
    val beforeId: String = "",
    val priority: Int = 0,
    val updatesLastRun: Boolean = false,
    val executionData: String? = null,
) : ActionCallback {
    @Volatile
    var state: JobState = JobState.UNSCHEDULED
    var stateListener: StateListener? = null
    var record: TaskRecord? = null
    /** The location the task last ran with; null until a run records one. */
    @JvmField
    var lastLocation: LocationRecord? = null
    var currentJob: BaseJob? = null
    @Volatile
    var scheduler: TaskListener? = null
    @Volatile
    private var executing = false

    interface StateListener {
        fun onStateChanged(task: ExecutionContext)
    }

    fun describe(): String = "${tag()} $schedule"

    fun tag(): String = "[$name:$id]"

    fun logState(): String = "${tag()} $state"

    private fun moveTo(newState: JobState) {
        state = newState
        stateListener?.onStateChanged(this)
        when (newState) {
            JobState.FINISHED -> scheduler?.onTaskFinished(this)
            JobState.ERROR -> scheduler?.onTaskFailed(this)
            else -> {}
        }
    }

    /** Marks the task as taken off by one of its constraints. */
    fun setExecuting(executing: Boolean) {
        this.executing = executing
    }

    fun isExecuting(): Boolean = executing

    /** A copy of this task in the waiting state; this instance keeps its own. */
    fun waitingCopy(): ExecutionContext = copy().also { it.state = JobState.WAITING_FOR_TRIGGERS }

    /** Tells the state listener the task's current state again. */
    fun refresh() {
        stateListener?.onStateChanged(this)
    }

    fun setStopped(stopped: Boolean) {
        if (stopped) {
            stop(true)
        }
    }

    /** Stops the running job; the jobs after it are skipped. */
    fun stop(interrupt: Boolean) {
        moveTo(JobState.STOPPED)
        currentJob?.stop(id, name)
    }

    fun fail(jobType: String, message: String) {
        moveTo(JobState.ERROR)
    }

    /** Hands the results the run's jobs have gathered so far to the results store. */
    fun sendResults() {
        val repository = settings?.repository ?: return
        for (job in jobs) {
            val gathered = job.result ?: continue
            synchronized(gathered.results) {
                gathered.results.forEach { repository.insert(it) }
                gathered.results.clear()
            }
        }
    }

    override fun getConfig(): BackgroundConfig? = settings?.config

    override fun onJobFinished(taskId: Long, taskName: String, jobType: String) {
        if (state == JobState.STARTED && currentJob != null && currentJob === jobs.lastOrNull()) {
            moveTo(JobState.FINISHED)
        }
    }

    override fun onJobFailed(taskId: Long, taskName: String, jobType: String) {
        fail(jobType, "$jobType failed")
    }

    override fun onJobStopped(taskId: Long, taskName: String, jobType: String) {
        if (state != JobState.STOPPED) {
            moveTo(JobState.STOPPED)
        }
    }
}
