/*
 * Assembles a CellEvent task from a TaskConfig. The constructor stores shared collaborators once.
 * buildRequest derives an id, converts the schedule, resolves each job name into a test and builds
 * the execution and interruption triggers. It then passes these, the stored collaborators and the
 * config's flags, limits, priority and group to the CellEvent constructor, keeping no state
 * between calls.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;

public final class TestRequestFactory {
    public final ElapsedClock serverProvider;
    public final TriggerFactory locationProvider;
    public final TestFactory endpointResolver;
    public final TaskDataSource connectivityProvider;
    public final Converter<ScheduleConfig, ScheduleData> thresholdMap;
    public final SchedulerConfig schedulerConfig;
    public final ConsentChecker clock;
    public final NetworkStateSource2 eventBus;
    public final SessionProvider sessionProvider;
    public final UsageDao sampler;
    public final SettingsStore diagnosticsFactory;
    public final SessionController taskRunner;
    public final SettingsProvider settingsProvider;

    @SuppressWarnings("unchecked")
    public TestRequestFactory(ElapsedClock serverProvider, TriggerFactory locationProvider, TestFactory endpointResolver, TaskDataSource connectivityProvider, Converter<? super ScheduleConfig, ScheduleData> thresholdMap, SchedulerConfig schedulerConfig, ConsentChecker clock, NetworkStateSource2 eventBus, SessionProvider sessionProvider, UsageDao sampler, SettingsStore diagnosticsFactory, SessionController taskRunner, SettingsProvider settingsProvider) {
        this.serverProvider = serverProvider;
        this.locationProvider = locationProvider;
        this.endpointResolver = endpointResolver;
        this.connectivityProvider = connectivityProvider;
        // The unchecked cast narrows a converter that accepts any supertype of ScheduleConfig to
        // one declared for ScheduleConfig itself.
        this.thresholdMap = (Converter<ScheduleConfig, ScheduleData>) thresholdMap;
        this.schedulerConfig = schedulerConfig;
        this.clock = clock;
        this.eventBus = eventBus;
        this.sessionProvider = sessionProvider;
        this.sampler = sampler;
        this.diagnosticsFactory = diagnosticsFactory;
        this.taskRunner = taskRunner;
        this.settingsProvider = settingsProvider;
    }

    public final CellEvent buildRequest(TaskConfig taskConfig) {
        int hashCode = taskConfig.name.hashCode();
        // Fails fast with NullPointerException when serverProvider is null.
        this.serverProvider.getClass();
        // The id adds the name's hash to the current time, so tasks built in the same millisecond
        // differ when their names hash differently; for example, time 1000 and hash -3 give 997.
        long id = System.currentTimeMillis() + ((long) hashCode);
        String taskName = taskConfig.name;
        String description = taskConfig.description;
        ScheduleData schedulingParameters = this.thresholdMap.convert(taskConfig.schedule);
        Iterable jobNames = taskConfig.jobNames;

        List tests = new ArrayList();
        for (Object element : jobNames) {
            String endpoint = (String) element;
            // When createTest returns null the name is dropped, so the test list can be shorter
            // than jobNames, or empty.
            BaseTest test = this.endpointResolver.createTest(endpoint, taskConfig.name);
            if (test != null) {
                tests.add(test);
            }
        }
        // The same factory builds execution and interruption triggers from separate config lists.
        List waitForStates1 = this.locationProvider.createTriggers(taskConfig.executionTriggers);
        List waitForStates2 = this.locationProvider.createTriggers(taskConfig.interruptionTriggers);
        TaskDataSource metricsProvider = this.connectivityProvider;
        SchedulerConfig periodicTime = this.schedulerConfig;
        String bgTestId = taskConfig.bgTestId;
        ConsentChecker clock = this.clock;
        NetworkStateSource2 eventBus = this.eventBus;
        SessionController cellTestMgr = this.taskRunner;
        SessionProvider commandsProvider = this.sessionProvider;
        UsageDao usageCollector = this.sampler;
        boolean isStatsUpdater = taskConfig.isStatsUpdater;
        SettingsStore inAdvanceCvf = this.diagnosticsFactory;
        // Must be non-null, because its limit, interval and limitType are unpacked in the
        // constructor call.
        DataUsageLimit diagnosticsFactory = taskConfig.dataUsageLimit;
        return new CellEvent(id, taskName, description, waitForStates1, waitForStates2, schedulingParameters, tests, metricsProvider, periodicTime, clock, commandsProvider, eventBus, usageCollector, inAdvanceCvf, cellTestMgr, null, false, taskConfig.isNetworkIntensive, isStatsUpdater, bgTestId, diagnosticsFactory.limit, diagnosticsFactory.interval, diagnosticsFactory.limitType, taskConfig.excludedFromSdkDataUsageLimits, taskConfig.relatedTasks, taskConfig.priority, null, taskConfig.taskGroup, settingsProvider, 134447104);
    }
}
