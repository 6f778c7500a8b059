/*
 * Runs each scheduled task on the executor through TaskRunner. The runner waits until the task's
 * scheduled time, marks the task STARTED, builds its TaskRecord with SIM and network details, and
 * then runs its jobs in order. The futures map is guarded by synchronizing on itself and links
 * task names to submitted work. cancel can therefore stop a running task and interrupt its future,
 * while remove only forgets the future.
 */
package app.telemetry

import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Executes [ExecutionContext]s on an executor.
 * Futures of scheduled tasks are stored internally so they can be cancelled.
 */
class TaskScheduler3(executor: ExecutorService, listener: ElapsedClock, useLooper: Boolean) : Scheduler {

    /**
     * Keyed by task name, so scheduling the same name twice replaces the earlier future, which can
     * then no longer be cancelled here.
     */
    var futures: HashMap<String, Future<*>>
    val executor: ExecutorService
    val listener: ElapsedClock

    /**
     * @param executor an ExecutorService instance
     * @param listener instance of [ElapsedClock] used for time bookkeeping
     * @param useLooper not used; scheduled tasks always run with a prepared Looper
     */
    init {
        futures = HashMap<String, Future<*>>()
        this.executor = executor
        this.listener = listener
    }

    override fun cancel(task: ExecutionContext) {
        task.tag()
        task.state.toString()
        // Only a STARTED task is told to stop; a runner still sleeping is reached by the future's
        // interrupt below, which makes Thread.sleep throw and ends the runner before the task
        // starts.
        if (task.state == JobState.STARTED) {
            task.tag()
            task.stop(true)
        } else task.tag()
        synchronized(futures as Any) {
            val future = futures[task.name]
            future?.cancel(true)
            futures.remove(task.name)
        }
    }

    override fun remove(task: ExecutionContext) {
        synchronized(futures as Any) {
            futures.remove(task.name)
        }
    }

    override fun schedule(task: ExecutionContext, forceExecution: Boolean) {
        synchronized(futures as Any) {
            // forceExecution becomes the runner's skipDelay, so a forced task runs at once instead
            // of waiting for its scheduled time.
            futures[task.name] =
                executor.submit(TaskRunner(task, forceExecution, listener, true))
        }
    }

    class TaskRunner(val task: ExecutionContext, val skipDelay: Boolean, val callback: ElapsedClock, val useLooper: Boolean) : Runnable {
        override fun run() {
            // A Looper is prepared only if this pooled thread has none, because Looper.prepare
            // throws when it is called a second time on one thread.
            if (useLooper && Looper.myLooper() == null) {
                Looper.prepare()
            }
            task.tag()
            task.schedule.toString()
            // Example: a task scheduled for 10000 ms with the clock at 7500 ms sleeps 2500 ms; a
            // time already past gives zero or less, and then there is no wait.
            val delay = if (skipDelay) 0L else task.schedule.scheduleExecutionTime - System.currentTimeMillis()
            task.tag()
            if (delay > 0) {
                Thread.sleep(delay)
            }
            // A task already in the STARTED state is not run again, and the thread only quits its
            // Looper.
            if (task.state == JobState.STARTED) {
                task.tag()
            } else {
                task.state = JobState.STARTED
                task.stateListener?.onStateChanged(task)
                // A null flag counts as false.
                val isUseful = task.flagProvider.value() ?: false
                // settings must be set before the task runs, or this throws NullPointerException.
                val settings = task.settings!!
                val content = task.name
                val responseFormat = task.isRescheduled
                val osVersion = settings.source
                val recordFactory = settings.clock
                val subscriptionId = settings.subscriptionId
                val record = TaskRecord(
                    settings.repository,
                    osVersion,
                    recordFactory,
                    settings.deviceInfo,
                    content,
                    isUseful,
                    subscriptionId,
                    responseFormat
                )
                task.record = record
                record.simOperator = osVersion.simOperator(subscriptionId)
                record.networkOperator = osVersion.networkOperator(subscriptionId)
                record.countryIso = osVersion.countryIso(subscriptionId)
                record.createdAt = System.currentTimeMillis()
                // Every job gets a reference back to its task before any job executes.
                for (job in task.jobs) {
                    job.task = task
                }
                // Manual tasks use the result of the task name without the manual prefix
                val currentJob = task.name.replace("manual-task-", "")
                // Example: "manual-task-speed" gives "speed"; all jobs of the task then share this
                // one result object.
                val taskResult = task.resultFactory.create(currentJob)
                // A task with no jobs is failed with an empty first argument and a message that
                // names its id.
                if (task.jobs.isEmpty()) {
                    task.fail(
                        "",
                        "No job found for this task: ${task.id}"
                    )
                } else {
                    for (job in task.jobs) {
                        job.result = taskResult
                        task.tag()
                        job.typeName
                        task.state.toString()
                        // A SEND_RESULTS job first calls sendResults, then still executes as a
                        // normal job if the state allows it.
                        if (job.typeName == "SEND_RESULTS") {
                            task.sendResults()
                        }
                        // The state is checked before each job, so once a job or sendResults moves
                        // the task to ERROR or STOPPED, every later job is skipped.
                        if (task.state != JobState.ERROR && task.state != JobState.STOPPED) {
                            task.tag()
                            job.typeName
                            job.execute(
                                task.id,
                                task.name,
                                task.dataEndpoint,
                                task.schedule.manualExecution
                            )
                        }
                    }
                }
            }
            // The thread's Looper is quit at the end of every run, including a Looper the thread
            // already had before this run.
            if (useLooper) {
                val myLooper = Looper.myLooper()
                myLooper?.quit()
            }
        }
    }
}
