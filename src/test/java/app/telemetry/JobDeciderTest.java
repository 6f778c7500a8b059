package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JobDeciderTest {
    private static final long HOUR = 3_600_000L;
    private final TriggerChecker triggers = new TriggerChecker();
    private final ExclusionFilter exclusions = new ExclusionFilter();
    private final ConsentChecker consent = new ConsentChecker(true);
    private final ForegroundState foreground = new ForegroundState();
    private final TriggerGate gate = new TriggerGate(true);
    private final DataUsageTracker usage = new DataUsageTracker();
    private final ElapsedClock clock = new ElapsedClock();
    private final JobDecider decider = new JobDecider(triggers, new DelayChecker(), exclusions, clock, new DedupFilter(),
            consent, new ScheduleStrategySelector(new OffsetProcessor(clock), new TimelineAligner(clock),
            new EventBasedStrategy(clock)), foreground, gate, new ResultRecorder(), new DataLimiter(usage),
            new UploadTaskTest.Connected());

    private static ScheduleData schedule(ScheduleConfig.ScheduleType type, long initialDelay, long period, int repeatCount,
                                         long lastSuccess, long executionTime, int count, boolean manual, boolean consent) {
        return new ScheduleData(type, System.currentTimeMillis(), initialDelay, period, repeatCount, -1L, lastSuccess,
                executionTime, 0L, count, false, manual, consent);
    }

    private static ScheduleData due(int repeatCount, int count) {
        return schedule(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, HOUR, repeatCount, -1L,
                System.currentTimeMillis() - 1000L, count, false, false);
    }

    private static ExecutionContext task(ScheduleData schedule, List<ScanType> waitsFor, boolean foregroundExempt,
                                         TaskDataLimit limit) {
        return new ExecutionContext(7L, "hourly", "http://127.0.0.1/upload", schedule, Collections.emptyList(), null,
                false, new FlagProvider(), new ResultFactory(), waitsFor, false, foregroundExempt, false, limit);
    }

    private static ExecutionContext task(ScheduleData schedule, List<ScanType> waitsFor) {
        return task(schedule, waitsFor, false, new TaskDataLimit(0L, 0L, DataUsageTracker.USAGE_ANY));
    }

    private JobAction decide(ExecutionContext task) {
        return decider.decide(task, false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
    }

    @Test
    public void scheduleWindows() {
        List<ScanType> none = Collections.emptyList();
        // due and its triggers met: runs now, ignoring its delay
        assertEquals(JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide(task(due(-1, 0), none)));
        // not due yet and a long delay: scheduled
        long later = System.currentTimeMillis() + HOUR;
        assertEquals(JobAction.SCHEDULE, decide(task(schedule(ScheduleConfig.ScheduleType.FIXED_WINDOW, HOUR, HOUR, -1,
                -1L, later, 0, false, false), none)));
        // short delays: a first run with no initial delay runs now, one with a delay runs later
        assertEquals(JobAction.EXECUTE_IMMEDIATELY, decide(task(schedule(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L,
                10_000L, -1, -1L, later, 0, false, false), none)));
        assertEquals(JobAction.EXECUTE_LATER, decide(task(schedule(ScheduleConfig.ScheduleType.FIXED_WINDOW, 5_000L,
                10_000L, -1, -1L, later, 0, false, false), none)));
        // its trigger conditions not met: waits for them
        List<ScanType> charging = Collections.singletonList(ScanType.BATTERY_OK);
        assertEquals(JobAction.WAITING_FOR_TRIGGERS, decide(task(due(-1, 0), charging)));
        triggers.report(Arrays.asList(ScanType.BATTERY_OK, ScanType.BATTERY_LOW), charging);
        assertEquals(JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide(task(due(-1, 0), charging)));
        // an event-based task runs on a device event, not on the scheduler's own trigger
        ScheduleData eventBased = schedule(ScheduleConfig.ScheduleType.EVENT_BASED, 0L, 0L, -1, -1L,
                System.currentTimeMillis() - 1000L, 0, false, false);
        assertEquals(JobAction.DO_NOTHING, decide(task(eventBased, none)));
        assertEquals(JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY,
                decider.decide(task(eventBased, none), false, ScanTrigger.BATTERY_STATE_TRIGGER));
    }

    @Test
    public void repeatCountsAndGates() {
        List<ScanType> none = Collections.emptyList();
        // three runs of three done: no more; -1 never ends; 0 ends after one successful run
        assertEquals(JobAction.DO_NOTHING, decide(task(due(3, 3), none)));
        assertEquals(JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide(task(due(-1, 50), none)));
        assertEquals(JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide(task(due(0, 0), none)));
        assertEquals(JobAction.DO_NOTHING, decide(task(schedule(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, HOUR, 0,
                System.currentTimeMillis(), System.currentTimeMillis() - 1000L, 0, false, false), none)));

        ScheduleData needsConsent = schedule(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, HOUR, -1, -1L,
                System.currentTimeMillis() - 1000L, 0, false, true);
        consent.consent = false;
        assertEquals(JobAction.DO_NOT_HAVE_CONSENT, decide(task(needsConsent, none)));
        consent.consent = true;

        foreground.flag.set(true);
        assertEquals(JobAction.DO_NOTHING, decide(task(due(-1, 0), none, true,
                new TaskDataLimit(0L, 0L, DataUsageTracker.USAGE_ANY))));
        foreground.flag.set(false);

        exclusions.exclude(7L);
        assertEquals(JobAction.DO_NOTHING, decide(task(due(-1, 0), none)));
    }

    @Test
    public void aTaskOverItsDataLimitIsHeldUnlessRunByHand() {
        TaskDataLimit limit = new TaskDataLimit(1_000L, HOUR, DataUsageTracker.USAGE_ANY);
        usage.record("hourly", DataUsageTracker.USAGE_ANY, 1_500L, System.currentTimeMillis());
        List<ScanType> none = Collections.emptyList();

        assertEquals(JobAction.DO_NOTHING, decide(task(due(-1, 0), none, false, limit)));
        // usage outside the period does not count
        DataUsageTracker old = new DataUsageTracker();
        old.record("hourly", DataUsageTracker.USAGE_ANY, 1_500L, System.currentTimeMillis() - 2 * HOUR);
        assertEquals(0L, DataUsageTracker.calculateUsage(old, null, HOUR, DataUsageTracker.USAGE_ANY,
                task(due(-1, 0), none), false, 17));
        ScheduleData manual = schedule(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, HOUR, -1, -1L,
                System.currentTimeMillis() - 1000L, 0, true, false);
        assertEquals(JobAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide(task(manual, none, false, limit)));
    }
}
