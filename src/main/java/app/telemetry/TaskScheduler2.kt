/*
 * Coordinates a store of telemetry tasks and their dispatch. Each task enters through runTask,
 * which checks connectivity, exclusion and delay, then lets the job decider park it for triggers,
 * run it now, queue it or leave it alone. Dispatched tasks report back through the listener
 * callbacks. Most of these funnel into processTask, which resets the task, counts similar entries
 * and may reschedule it with a backoff strategy before running it again. A network change rescans
 * the store in a fixed order, and a shared lock object serialises these paths.
 */
package app.telemetry

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.ProcessLifecycleOwner

import com.cyleren.sdk.data.task.ExecutingJobService
import com.cyleren.sdk.data.task.TaskSdkService
import com.cyleren.sdk.domain.ApplicationLifecycleListener

import java.util.concurrent.TimeUnit

/**
 * Registers itself with the network observer during construction, so a network change can arrive
 * before any task has been run.
 */
class TaskScheduler2(
    val context: Context,
    val connectionMonitor: ConnectivityProvider,
    val jobDispatcher: TaskDispatcher,
    val taskRepository: DelayChecker,
    val exclusionFilter: ExclusionFilter,
    val appStateTracker: StateHolder,
    val jobDecider: JobDecider,
    val constraintChecker: TriggerChecker,
    val dependencyResolver: TriggerManager,
    registry: NetworkStateObserver,
    val callbackProvider: CallbackProvider,
    val taskPreparer: TaskPreparer,
    val clock: ElapsedClock,
    val consentChecker: ConsentChecker,
    val retryPolicyFactory: ScheduleStrategySelector,
    val foregroundState: ForegroundState,
    val eventSink: TaskEventSink,
    val logger: AdaptiveSettings,
) : TaskListener, NetworkStateObserver.NetworkStateListener {
    /**
     * Completion callbacks keyed by task name. processTask fires and removes the entry for a
     * finished or cancelled task, guarded by the map's own monitor rather than by lock.
     */
    val pendingCallbacks = HashMap<String, TaskCallback>()
    /**
     * Shared monitor for runTask, the network callback, the two execute scans and processTask. JVM
     * monitors are reentrant, so processTask can call runTask while it already holds this lock.
     */
    val lock = Any()

    init {
        registry.register(this)
    }

    fun runTask(
        task: ExecutionContext,
        ignoreDelay: Boolean = false,
        trigger: ScanTrigger = ScanTrigger.UNKNOWN,
    ) {
        trigger.toString()
        synchronized (lock) {
            // A rejected task returns before any event is recorded or any repository change is
            // made.
            if (!canRunTask(task)) {
                return
            }
            eventSink.record(task.id, trigger.code())
            // Manual runs skip repository bookkeeping. Other tasks that the repository does not
            // report as current are marked waiting before the decision is taken.
            if (!task.schedule.manualExecution) {
                if (!taskRepository.isCurrent(task)) {
                    task.logState()
                    taskRepository.markWaiting(task)
                } else {
                    task.logState()
                }
            }
            task.logState()
            val jobAction = jobDecider.decide(task, ignoreDelay, trigger)
            task.logState()
            jobAction.toString()
            when (jobAction) {
                // Stores a copy in the WAITING_FOR_TRIGGERS state, leaving the caller's object
                // unchanged, and dispatches nothing.
                JobAction.WAITING_FOR_TRIGGERS -> {
                    val scheduledTask = task.copy()
                    scheduledTask.state = JobState.WAITING_FOR_TRIGGERS
                    taskRepository.add(scheduledTask)
                    return
                }
                JobAction.EXECUTE_IMMEDIATELY -> scheduleNow(task, false)
                JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> scheduleNow(task, true)
                // Both actions go to the dispatcher's queue rather than straight to execution.
                JobAction.EXECUTE_LATER, JobAction.SCHEDULE -> queueTask(task)
                // No consent, or nothing to do: the task is neither stored nor dispatched here.
                JobAction.DO_NOT_HAVE_CONSENT,
                JobAction.DO_NOTHING,
                -> {
                    task.logState()
                    jobAction.toString()
                }
            }
            return
        }
    }

    /**
     * Works on a copy whose start time is set to the current wall-clock time, so the caller's task
     * keeps its old schedule. rescheduleStaleTasks later measures a task's age from this stamp.
     */
    fun prepareTask(task: ExecutionContext): ExecutionContext {
        val schedule = task.schedule
        val updatedSchedule = schedule.copy(
            startingExecutionTime = System.currentTimeMillis(),
        )
        updatedSchedule.scheduleType.toString()
        val preparedTask =
            task.copy(
                schedule = updatedSchedule,
            )
        // Manual runs are never added to the repository.
        if (!updatedSchedule.manualExecution) {
            taskRepository.add(preparedTask)
        }
        return preparedTask
    }

    /**
     * processTask runs before the final update, so the reset and retry logic sees the finished
     * task first. Passing false means no run time is recorded and no sibling tasks are started.
     */
    override fun onTaskFinished(task: ExecutionContext) {
        task.logState()
        processTask(task, false)
        if (task.schedule.manualExecution) {
            callbackProvider.callbackHolder.current()?.onFinished()
        }
        taskRepository.update(task)
    }

    /**
     * Failures bypass processTask, so no retry counting or backoff applies. A non-manual task is
     * removed and then added back unchanged, while a manual failure only notifies the callback.
     */
    override fun onTaskFailed(task: ExecutionContext) {
        task.logState()
        taskRepository.remove(task)
        if (task.schedule.manualExecution) {
            callbackProvider.callbackHolder.current()?.onFailed()
        } else {
            taskRepository.add(task)
        }
    }

    /**
     * This is the only callback that passes true to processTask. That records the run time when
     * the task updates its last run, forces a backoff reschedule if a retry is allowed, and starts
     * sibling tasks.
     */
    override fun onTaskCancelled(
        task: ExecutionContext,
        result: JobResultBase,
    ) {
        task.logState()
        if (task.schedule.manualExecution) {
            callbackProvider.callbackHolder.current()?.onCancelled()
        }
        processTask(task, true)
        taskRepository.update(task)
    }

    /**
     * Unlike the finish, fail and cancel paths, the skipped callback is notified whether or not
     * the run was manual.
     */
    override fun onTaskSkipped(
        time: Long,
        tag: String,
        task: ExecutionContext,
        reason: String,
    ) {
        processTask(task, false)
        callbackProvider.callbackHolder.current()?.onSkipped()
    }

    /**
     * The order is fixed: tasks with a satisfied constraint first, then pending tasks whose
     * triggers match the new scan types, then the remaining queued tasks by priority.
     */
    override fun onNetworkStateChanged(
        triggerData: ScanSourceBase,
        scanTypes: List<ScanType>,
    ) {
        triggerData.toString()
        scanTypes.toString()
        synchronized (lock) {
            triggerMatchingTasks()
            executeTasksForTriggers(triggerData)
            executeSortedTasks(triggerData.scanTrigger)
        }
    }

    override fun onTaskPaused(
        time: Long,
        tag: String,
        result: JobResultBase,
        flag: Boolean,
    ) {
        result.toString()
        // Only the flag decides whether the paused callback is notified.
        if (flag) {
            callbackProvider.callbackHolder.current()?.onPaused()
        }
    }

    override fun onTaskResumed(
        time: Long,
        tag: String,
        result: JobResultBase,
        flag: Boolean,
    ) {
        if (flag) {
            callbackProvider.callbackHolder.current()?.onResumed()
        }
    }

    /**
     * The attempt number passed to the strategy is one more than the count of similar tasks. For
     * example, with 2 similar entries the strategy computes attempt 3 from the current time.
     */
    fun rescheduleWithBackoff(
        task: ExecutionContext,
        similarCount: Int,
    ): ExecutionContext {
        task.logState()
        val strategy: ScheduleStrategy = retryPolicyFactory.select(task.schedule)
        val time = task.schedule.scheduleExecutionTime
        task.logState()
        task.logState()
        strategy.toString()
        task.logState()
        val nextSchedule =
            strategy.reschedule(
                task.schedule,
                similarCount + 1,
                System.currentTimeMillis(),
            )
        // The new id is the name's hash plus the current millis, so each rescheduled copy gets a
        // time-dependent id. The copy is stored before it is returned.
        val taskId = task.name.hashCode().toLong()
        val rescheduled =
            task.copy(
                id = taskId + System.currentTimeMillis(),
                schedule = nextSchedule,
            )
        val rescheduledTime = rescheduled.schedule.scheduleExecutionTime
        rescheduled.logState()
        taskRepository.add(rescheduled)
        return rescheduled
    }

    /**
     * Keeps the incoming task's definition but carries over the stored task's timing, execution
     * count, consent flag and execution data. Replacing a definition therefore does not restart
     * its progress, and the merged result is stored.
     */
    fun mergeTasks(
        task: ExecutionContext,
        existing: ExecutionContext,
    ): ExecutionContext {
        task.logState()
        task.logState()
        task.toString()
        existing.toString()
        val existingSchedule = existing.schedule
        val schedule = task.schedule
        val timeAdded = existingSchedule.timeAddedInMillis
        val consentRequired = existingSchedule.consentRequired
        val updatedSchedule =
            schedule.copy(
                timeAddedInMillis = timeAdded,
                startingExecutionTime = existingSchedule.startingExecutionTime,
                lastSuccessfulExecutionTime = existingSchedule.lastSuccessfulExecutionTime,
                scheduleExecutionTime = existingSchedule.scheduleExecutionTime,
                currentExecutionCount = existingSchedule.currentExecutionCount,
                consentRequired = consentRequired,
            )
        val mergedExecution =
            task.copy(
                schedule = updatedSchedule,
                executionData = existing.executionData,
            )
        taskRepository.add(mergedExecution)
        return mergedExecution
    }

    fun triggerMatchingTasks() {
        val list = taskRepository.getAll()
        list.size
        for (task in list) {
            // Any on an empty constraint list is false, so tasks without constraints are skipped
            // here.
            if (!task.constraints.any { constraint ->
                    task.logState()
                    constraint.isSatisfied(task)
                }
            ) {
                task.logState()
                continue
            }
            task.logState()
            task.logState()
            // The scheduler is attached only while the task is marked executing and removed from
            // the dispatcher, then detached again.
            task.scheduler = this
            task.setExecuting(true)
            task.logState()
            jobDispatcher.remove(task)
            task.scheduler = null
        }
    }

    fun executeSortedTasks(trigger: ScanTrigger) {
        synchronized (lock) {
            // An empty store still triggers ensureForeground before the scan.
            if (taskRepository.getAll().isEmpty()) {
                foregroundState.ensureForeground()
            }
            val sortedList =
                taskRepository.getQueued().sortedWith(ReverseOrderComparator())
            // Duplicates are cleaned in the repository, but the loop below still walks this sorted
            // list, duplicates included.
            removeDuplicateTasks(sortedList)
            sortedList.size
            for (task in sortedList) {
                // Manual tasks are skipped because they run only on request.
                if (task.schedule.manualExecution) {
                    task.logState()
                    continue
                }
                runTask(task, trigger = trigger)
            }
        }
    }

    /**
     * For each entry whose name occurs more than once, the task is removed by name and marked
     * waiting. This repeats once per occurrence: three entries named X cause three removals. The
     * list passed in is not changed.
     */
    fun removeDuplicateTasks(list: List<ExecutionContext>) {
        for (task in list) {
            val duplicates =
                list.filter { it.name == task.name }
                    .size
            if (duplicates <= 1) continue
            logger.flush()
            taskRepository.removeByName(task)
            taskRepository.markWaiting(task)
        }
    }

    /**
     * Tasks are matched by name, not id. Any previous task whose name is absent from the current
     * list is fully removed through removeTask.
     */
    fun cancelRemovedTasks(
        currentTasks: List<ExecutionContext>,
        previousTasks: List<ExecutionContext>,
    ) {
        val currentNames =
            currentTasks.map {
                it.name
            }
        currentNames.toString()
        val previousNames =
            previousTasks.map {
                it.name
            }
        previousNames.toString()
        for (task in previousTasks) {
            if (!currentTasks.any { it.name == task.name }) {
                task.name.toString()
                removeTask(task)
            }
        }
    }

    fun scheduleNow(
        task: ExecutionContext,
        ignoreDelay: Boolean,
    ) {
        // prepareTask stores the stamped copy first. The caller's object is then removed from the
        // store, and the copy with this scheduler attached is handed to the dispatcher.
        val prepared = prepareTask(task)
        task.logState()
        prepared.scheduler = this
        taskRepository.remove(task)
        jobDispatcher.execute(prepared, ignoreDelay)
    }

    fun executeTasksForTriggers(triggerData: ScanSourceBase) {
        synchronized (lock) {
            if (taskRepository.getAll().isEmpty()) {
                foregroundState.ensureForeground()
            }
            // Pending tasks are taken highest priority first. Only tasks whose triggers intersect
            // the new scan types are run, and a task without triggers never runs here.
            val sortedList =
                taskRepository.getPending().sortedWith(LatestFirstComparator())
            sortedList.size
            removeDuplicateTasks(sortedList)
            for (task in sortedList) {
                val any =
                    task.triggers.any {
                        triggerData.scanTypes.contains(it)
                    }
                if (any) {
                    runTask(task, trigger = triggerData.scanTrigger)
                    continue
                }
                task.logState()
                triggerData.scanTypes.toString()
            }
        }
    }

    fun rescheduleStaleTasks(force: Boolean) {
        for (task in taskRepository.getAll()) {
            if (!force) {
                // Without force, only tasks started more than an hour ago are reset. For example,
                // one started 61 minutes ago is reset, while one started exactly 60 minutes ago is
                // kept.
                val interval = System.currentTimeMillis() - task.schedule.startingExecutionTime
                if (interval <= TimeUnit.HOURS.toMillis(1L)) {
                    continue
                }
            }
            // A reset marks the task UNSCHEDULED, pulls it from the dispatcher and stores the
            // dispatcher's reset context in its place.
            task.state = JobState.UNSCHEDULED
            jobDispatcher.remove(task)
            val taskContext = jobDispatcher.reset(task)
            taskRepository.update(taskContext)
        }
    }

    fun shouldRetry(
        similarCount: Int,
        task: ExecutionContext,
    ): Boolean {
        task.logState()
        // The checks run in this order. A similar count of -1, an UNSCHEDULED state or a manual
        // run always refuse. A repeat count of -1 or rescheduling for triggers always allows.
        if (similarCount == -1) {
            return false
        }
        if (task.state == JobState.UNSCHEDULED) {
            return false
        }
        if (task.schedule.manualExecution) {
            return false
        }
        if (task.schedule.repeatCount == -1) {
            return true
        }
        if (task.schedule.rescheduleForTriggers) {
            return true
        }
        // A positive repeat count is a cap on similar entries. For example, with repeat count 3,
        // two similar entries allow a retry and three do not. A count of 0 never retries.
        return if (task.schedule.repeatCount != 0) {
            taskRepository.countSimilar(task) < task.schedule.repeatCount
        } else {
            false
        }
    }

    fun updateLastRunTime(
        task: ExecutionContext,
        recordRun: Boolean,
    ) {
        // ensureForeground runs on every call. A run time is recorded only when requested and the
        // run was not manual.
        foregroundState.ensureForeground()
        if (recordRun && !task.schedule.manualExecution) {
            task.logState()
            taskRepository.recordRun(System.currentTimeMillis())
        }
    }

    fun processTask(
        execution: ExecutionContext,
        cancelled: Boolean,
    ) {
        val taskId = execution.name
        synchronized (lock) {
            exclusionFilter.track(execution)
            // Retry decisions use the dispatcher's reset copy, while the repository update below
            // stores the execution as it was reported.
            var task = jobDispatcher.reset(execution)
            task.logState()
            taskRepository.update(execution)
            if (execution.updatesLastRun) {
                updateLastRunTime(execution, cancelled)
            }
            val countSimilar = taskRepository.countSimilar(task)
            var nextTask = task
            if (shouldRetry(countSimilar, task)) {
                // Per isBlockedByDependency, this is true for cancellations and in most other
                // cases, which sends the task through the backoff reschedule.
                val runAgain = cancelled || isBlockedByDependency(execution)
                if (runAgain) {
                    nextTask = rescheduleWithBackoff(task, countSimilar)
                }
                task.scheduler = null
                // The next task is prepared and stored even when it will not run again
                // immediately.
                val preparedTask = taskPreparer.prepare(nextTask)
                taskRepository.add(preparedTask)
                // A trigger-bound task is parked and the method returns early. That skips sibling
                // tasks and the pending completion callback.
                if (preparedTask.schedule.rescheduleForTriggers) {
                    val scheduledTask = preparedTask.copy()
                    scheduledTask.state = JobState.WAITING_FOR_TRIGGERS
                    taskRepository.add(scheduledTask)
                    return
                }
                if (runAgain) {
                    preparedTask.logState()
                    // The immediate rerun happens while the lock is still held, which the
                    // reentrant monitor allows.
                    runTask(preparedTask, trigger = ScanTrigger.TASK_FINISHED_WORK_TRIGGER)
                }
            } else if (task.name.contains("custom")) {
                removeTask(task)
            }
            if (cancelled) {
                runSiblingTasks(nextTask)
            }
            // Completion is reported under the reset task's name, not the rescheduled one's.
            synchronized (pendingCallbacks) {
                pendingCallbacks[task.name]?.onComplete()
                pendingCallbacks.remove(task.name)
            }
            return
        }
    }

    fun canRunTask(task: ExecutionContext): Boolean {
        val connected = connectionMonitor.isConnected()
        task.logState()
        // Manual tasks bypass the connectivity check. Either kind is still refused if its id is
        // excluded or the decider's delay checker holds it back.
        if (task.schedule.manualExecution || connected) {
            task.logState()
            task.state.toString()
            if (jobDecider.exclusionFilter.isExcluded(task.id)) {
                task.logState()
                return false
            }
            if (jobDecider.delayChecker.isDelayed(task)) {
                task.logState()
                return false
            }
            return true
        }
        // Not connected: ask the SDK service to stop monitoring
        val ctx = context
        val sdk = SdkHolder.serviceLocator
        sdk.getSdkConfig()
        val bundle = Bundle()
        BundleExtras.put(bundle, ServiceAction.STOP_MONITORING)
        sdk.setApplication(ctx.applicationContext as Application)
        // Devices that support the job scheduler get the executing job service. Other devices get
        // a plain service start with the same bundle.
        if (sdk.getDeviceInfo().supportsJobScheduler()) {
            ExecutingJobService.start(ctx, bundle)
        } else {
            ctx.startService(TaskSdkService.createIntent(ctx, bundle))
        }
        val listener: ApplicationLifecycleListener = sdk.getLifecycleListener()
        // The lifecycle observer is added through the main-thread executor. Any Error thrown here
        // is swallowed, and the offline result stays false either way.
        try {
            val owner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            (sdk.getMainThreadExecutor() as HandlerMainThreadExecutor).execute(AddLifecycleObserverTask(owner, listener))
        } catch (e: Error) {
            e.localizedMessage
        }
        return false
    }

    /**
     * Unlike scheduleNow, the caller's object stays in the store, and the prepared copy goes to
     * the dispatcher's queue instead of executing.
     */
    fun queueTask(task: ExecutionContext) {
        val prepared = prepareTask(task)
        task.logState()
        prepared.scheduler = this
        jobDispatcher.queue(prepared)
    }

    /**
     * Removes the task from the dispatcher and from the store by name. It then unregisters the
     * trigger objects looked up by name, dropping names the registry does not know, and finally
     * the constraints, passing false for both.
     */
    fun removeTask(task: ExecutionContext) {
        jobDispatcher.remove(task)
        taskRepository.removeByName(task)
        dependencyResolver.removeTriggers(
            task.triggers.mapNotNull { dependencyResolver.getTriggerRegistry().trigger(it.name) },
            false,
        )
        dependencyResolver.removeTriggers(task.constraints, false)
    }

    /**
     * Queued tasks with a different name that update the last run time are run highest priority
     * first, each through runTask.
     */
    fun runSiblingTasks(task: ExecutionContext) {
        val newList =
            taskRepository
                .getQueued()
                .filter {
                    it.name != task.name && it.updatesLastRun
                }
        newList.sortedWith(DescendingOrderComparator())
            .forEach { sibling ->
                sibling.name.toString()
                runTask(sibling, trigger = ScanTrigger.SCHEDULE_INTENSIVE_TASK_TRIGGER)
            }
    }

    /**
     * Starts a fresh cycle: the time added is now, the execution time is now plus the initial
     * delay, and the count returns to 0. For example, a 5000 ms delay at time T schedules T+5000.
     */
    fun scheduleNextRun(task: ExecutionContext) {
        val strategy = retryPolicyFactory.select(task.schedule)
        val executionCount = task.schedule.currentExecutionCount
        val currentTimeMillis = System.currentTimeMillis()
        val updatedSchedule =
            task.schedule.copy(
                timeAddedInMillis = currentTimeMillis,
                scheduleExecutionTime = currentTimeMillis + task.schedule.initialDelayInMillis,
                currentExecutionCount = 0,
            )
        val nextRun =
            task.copy(
                schedule = updatedSchedule,
            )
        nextRun.logState()
        runTask(nextRun, trigger = ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
    }

    /**
     * Returns false only when both [ExecutionContext.afterId] and [ExecutionContext.beforeId] are found among the
     * task's dependency ids and the after id comes first; true in every other case.
     */
    fun isBlockedByDependency(task: ExecutionContext): Boolean {
        val afterId = task.afterId
        val beforeId = task.beforeId
        task.logState()
        if (beforeId.length == 0) {
            return true
        }
        if (afterId == null) {
            return true
        }
        val dependencyIds = task.dependencies.map { it.id() }
        val afterPosition = dependencyIds.indexOf(afterId)
        val beforePosition = dependencyIds.indexOf(beforeId)
        // For example, with dependency ids [a, b, c], after a and before c gives positions 0 and
        // 2, so the result is false. After c and before a gives 2 and 0, so the result is true.
        return afterPosition == -1 ||
            beforePosition == -1 ||
            afterPosition >= beforePosition
    }

    /**
     * Orders by priority descending. For example, priorities 1, 5, 3 sort as 5, 3, 1.
     */
    class LatestFirstComparator : Comparator<ExecutionContext> {
        override fun compare(
            first: ExecutionContext,
            second: ExecutionContext,
        ): Int {
            return compareValues(second.priority, first.priority)
        }
    }

    /**
     * Also orders by priority descending, highest first.
     */
    class ReverseOrderComparator : Comparator<ExecutionContext> {
        override fun compare(
            first: ExecutionContext,
            second: ExecutionContext,
        ): Int = compareValues(second.priority, first.priority)
    }

    /**
     * Also orders by priority descending, so sibling tasks start highest priority first.
     */
    class DescendingOrderComparator : Comparator<ExecutionContext> {
        override fun compare(
            first: ExecutionContext,
            second: ExecutionContext,
        ): Int = compareValues(second.priority, first.priority)
    }
}
