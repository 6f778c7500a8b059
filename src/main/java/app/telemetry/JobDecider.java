/*
 * Decides what to do with a scheduled job each time it is evaluated, and returns a JobAction.
 * Under one lock, decide runs a fixed chain of gates: trigger gate, exclusion, delay, consent,
 * duplicate, retry limit, data limit and foreground. The first gate that applies ends the
 * decision, mostly with DO_NOTHING. A job that passes every gate is then sorted by whether it was
 * triggered, whether its schedule strategy is due and whether its triggers are met, which chooses
 * between scheduling, waiting, and running now or later. Every outcome passes through
 * resultRecorder, and its return value is what decide returns.
 */
package app.telemetry;

import java.util.Objects;

public final class JobDecider {

    public final TriggerChecker triggerChecker;
    public final DelayChecker delayChecker;
    public final ExclusionFilter exclusionFilter;
    public final ElapsedClock clock;
    public final DedupFilter dedupFilter;
    public final ConsentChecker consentChecker;
    public final ScheduleStrategySelector configResolver;
    public final ForegroundState foregroundState;
    public final TriggerGate triggerGate;
    public final ResultRecorder resultRecorder;
    public final DataLimiter dataLimiter;
    public final ConnectivityProvider connectivityProvider;
    /**
     * Guards the whole of decide, so concurrent decisions on one instance run one at a time,
     * including their data-usage and result recording.
     */
    public final Object lock = new Object();

    public JobDecider(TriggerChecker triggerChecker, DelayChecker delayChecker, ExclusionFilter exclusionFilter,
                      ElapsedClock clock, DedupFilter dedupFilter, ConsentChecker consentChecker,
                      ScheduleStrategySelector configResolver, ForegroundState foregroundState,
                      TriggerGate triggerGate, ResultRecorder resultRecorder, DataLimiter dataLimiter,
                      ConnectivityProvider connectivityProvider) {
        this.triggerChecker = triggerChecker;
        this.delayChecker = delayChecker;
        this.exclusionFilter = exclusionFilter;
        this.clock = clock;
        this.dedupFilter = dedupFilter;
        this.consentChecker = consentChecker;
        this.configResolver = configResolver;
        this.foregroundState = foregroundState;
        this.triggerGate = triggerGate;
        this.resultRecorder = resultRecorder;
        this.dataLimiter = dataLimiter;
        this.connectivityProvider = connectivityProvider;
    }

    // The checks run in order; the first one that applies decides the action.
    public final JobAction decide(ExecutionContext executionContext, boolean triggered, ScanTrigger scanTrigger) {
        JobAction jobAction;
        synchronized (this.lock) {
            // Computed once before any gate, from the strategy the resolver selects for this
            // schedule. It is reused by the event-based, trigger and immediate-execution checks
            // below.
            boolean strategyMatches = this.configResolver.select(executionContext.getSchedule()).isDue(executionContext.getSchedule());
            executionContext.logState();
            Objects.toString(executionContext.getTriggers());
            if (!triggerGate.allows(executionContext)) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (exclusionFilter.isExcluded(executionContext.getId())) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (delayChecker.isDelayed(executionContext)) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (executionContext.getSchedule().consentRequired && !consentChecker.hasConsent()) {
                executionContext.logState();
                jobAction = JobAction.DO_NOT_HAVE_CONSENT;
            } else if (dedupFilter.isDuplicate(executionContext.getId(), executionContext.getName())) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (hasReachedRetryLimit(executionContext)) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (exceedsDataLimit(executionContext)) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (isForegroundBlocked(executionContext)) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (shouldSkipEventBased(executionContext, strategyMatches, scanTrigger)) {
                executionContext.logState();
                jobAction = JobAction.DO_NOTHING;
            } else if (triggered) {
                executionContext.logState();
                jobAction = decideWithTriggers(executionContext, strategyMatches, scanTrigger);
            } else if (!strategyMatches && !hasShortDelays(executionContext)) {
                executionContext.logState();
                jobAction = scheduleOrSkip(executionContext);
            } else if (!triggerChecker.check(executionContext, executionContext.getTriggers())) {
                executionContext.logState();
                jobAction = JobAction.WAITING_FOR_TRIGGERS;
            } else if (triggerChecker.check(executionContext, executionContext.getTriggers()) && strategyMatches) {
                executionContext.logState();
                jobAction = JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY;
            } else if (canExecuteNow(executionContext)) {
                executionContext.logState();
                executionContext.logState();
                jobAction = JobAction.EXECUTE_IMMEDIATELY;
            } else {
                executionContext.logState();
                executionContext.logState();
                executionContext.logState();
                Objects.toString(executionContext.getState());
                jobAction = JobAction.EXECUTE_LATER;
            }
            // resultRecorder can replace the chosen action, and its result is what decide returns.
            jobAction = resultRecorder.record(executionContext, jobAction);
        }
        return jobAction;
    }

    /**
     * Uses the initial delay before the first run and the repeat period after that. With
     * currentExecutionCount 0 and initialDelayInMillis 0, the job can run now if its triggers
     * pass. A nonzero delay still allows it when the job is already in WAITING_FOR_TRIGGERS.
     */
    public final boolean canExecuteNow(ExecutionContext executionContext) {
        ScheduleData scheduleData = executionContext.getSchedule();
        long j = scheduleData.currentExecutionCount == 0 ? executionContext.getSchedule().initialDelayInMillis : executionContext.getSchedule().repeatPeriodInMillis;
        return (j == 0 || executionContext.getState() == JobState.WAITING_FOR_TRIGGERS) && triggerChecker.check(executionContext, executionContext.getTriggers());
    }

    /**
     * Both delays must be under 30000 ms; an initial delay of 20000 with a repeat period of 40000
     * gives false.
     */
    public final boolean hasShortDelays(ExecutionContext executionContext) {
        return executionContext.getSchedule().initialDelayInMillis < 30000 && executionContext.getSchedule().repeatPeriodInMillis < 30000;
    }

    /**
     * True for every event-based schedule unless the strategy is due and the trigger is
     * deferrable.
     */
    public final boolean shouldSkipEventBased(ExecutionContext executionContext, boolean strategyMatches, ScanTrigger scanTrigger) {
        return executionContext.getSchedule().scheduleType == ScheduleConfig.ScheduleType.EVENT_BASED && (!strategyMatches || !scanTrigger.isDeferrable());
    }

    /**
     * A job that has a starting time (startingExecutionTime above -1) and a reschedule already
     * pending gets DO_NOTHING; any other job gets SCHEDULE.
     */
    public final JobAction scheduleOrSkip(ExecutionContext executionContext) {
        executionContext.logState();
        hasShortDelays(executionContext);
        if (hasStartingTime(executionContext) && executionContext.getReschedulePending()) {
            return JobAction.DO_NOTHING;
        }
        executionContext.logState();
        return JobAction.SCHEDULE;
    }

    /**
     * Holds the same trigger and strategy checks that end decide, applied to triggered jobs.
     * Triggered jobs never reach decide's 30-second scheduling branch.
     */
    public final JobAction decideWithTriggers(ExecutionContext executionContext, boolean strategyMatches, ScanTrigger scanTrigger) {
        JobAction jobAction;
        if (shouldSkipEventBased(executionContext, strategyMatches, scanTrigger)) {
            executionContext.logState();
            jobAction = JobAction.DO_NOTHING;
        } else if (!triggerChecker.check(executionContext, executionContext.getTriggers())) {
            executionContext.logState();
            jobAction = JobAction.WAITING_FOR_TRIGGERS;
        } else if (triggerChecker.check(executionContext, executionContext.getTriggers()) && strategyMatches) {
            executionContext.logState();
            jobAction = JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY;
        } else if (canExecuteNow(executionContext)) {
            executionContext.logState();
            executionContext.logState();
            jobAction = JobAction.EXECUTE_IMMEDIATELY;
        } else {
            executionContext.logState();
            executionContext.logState();
            executionContext.logState();
            Objects.toString(executionContext.getState());
            jobAction = JobAction.EXECUTE_LATER;
        }
        return jobAction;
    }

    /**
     * Only non-manual jobs on a connected device are limited. The device-wide limit is checked
     * first, unless the job skips it, and then the job's own limit. Each limit is checked only
     * when both its byte cap and its period are positive. Usage is recorded with the limiter even
     * when it is under the cap. The test is >=, so with maxBytes 1000, a usage of 1000 already
     * counts as exceeded.
     */
    public final boolean exceedsDataLimit(ExecutionContext executionContext) {
        if (connectivityProvider.isConnected() && !executionContext.getSchedule().manualExecution) {
            DataLimiter limiter = this.dataLimiter;
            // The device-wide limit is checked first, then the limit of the task itself
            if (!executionContext.getSkipDeviceDataLimit()) {
                DeviceDataLimit deviceLimit = limiter.usageTracker.getDeviceDataLimit();
                if (deviceLimit.maxBytes > 0L) {
                    long periodMillis = deviceLimit.periodMillis;
                    if (periodMillis > 0L) {
                        long usage = DataUsageTracker.calculateUsage(limiter.usageTracker, null, periodMillis, deviceLimit.usageType, null, true, 9);
                        limiter.recordUsage(usage, deviceLimit.maxBytes, deviceLimit.periodMillis, null);
                        if (usage >= deviceLimit.maxBytes) {
                            return true;
                        }
                    }
                }
            }
            TaskDataLimit taskLimit = executionContext.getDataLimit();
            if (taskLimit.maxBytes <= 0L) {
                return false;
            }
            long periodMillis = taskLimit.periodMillis;
            if (periodMillis <= 0L) {
                return false;
            }
            long usage = DataUsageTracker.calculateUsage(limiter.usageTracker, null, periodMillis, taskLimit.usageType, executionContext, false, 17);
            limiter.recordUsage(usage, taskLimit.maxBytes, taskLimit.periodMillis, executionContext);
            return usage >= taskLimit.maxBytes;
        }
        return false;
    }

    /**
     * A repeatCount of -1 never blocks. A repeatCount of 0 blocks only once
     * lastSuccessfulExecutionTime is no longer -1. Otherwise the job is blocked when
     * currentExecutionCount reaches repeatCount, for example after 3 runs with a repeatCount of 3.
     */
    public final boolean hasReachedRetryLimit(ExecutionContext executionContext) {
        this.configResolver.select(executionContext.getSchedule());
        ScheduleData scheduleData = executionContext.getSchedule();
        int repeatCount = scheduleData.repeatCount;
        return repeatCount != -1 && (repeatCount != 0 || scheduleData.lastSuccessfulExecutionTime != -1L) && scheduleData.currentExecutionCount >= repeatCount;
    }

    /**
     * Returns true only when the job's foreground-exempt flag and the shared foreground flag are
     * both set.
     */
    public final boolean isForegroundBlocked(ExecutionContext executionContext) {
        boolean z = foregroundState.flag.get();
        executionContext.logState();
        return executionContext.getForegroundExempt() && z;
    }

    public final boolean hasStartingTime(ExecutionContext executionContext) {
        return executionContext.getSchedule().startingExecutionTime > -1;
    }
}
