package app.telemetry;

import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Starts the SDK's task framework once: builds the task scheduler over the locator's trigger
 * registry and bus, sets it on the locator with its settings and trigger policy, and registers the
 * alarm and battery receivers and the battery and app-foreground triggers. Ready once started.
 */
public final class StartupHandler {
    private final ServiceLocator locator;
    private volatile boolean ready;

    public StartupHandler(ServiceLocator locator) {
        this.locator = locator;
    }

    public boolean isReady() {
        return ready;
    }

    public synchronized void start() {
        if (ready) {
            return;
        }
        Context context = locator.getContext();
        ElapsedClock clock = new ElapsedClock();
        DelayChecker tasks = new DelayChecker();
        ExclusionFilter exclusions = new ExclusionFilter();
        ConsentChecker consent = new ConsentChecker(true);
        ConnectivityInfo release = locator.getDeviceInfo();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityProvider connection = new NetworkStateMonitor(release,
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE), cm, new NetworkCallbackRegistry(cm),
                new NetworkStateSource(context), new AddressFormatter(), new IpFormatter(), new SimInfo2(cm, release));
        ScheduleStrategySelector strategies = new ScheduleStrategySelector(new OffsetProcessor(clock),
                new TimelineAligner(clock), new EventBasedStrategy(clock));
        locator.settings = new SdkConfig(context, SdkPreferences.getDeploymentKey(context), String.valueOf(17),
                String.valueOf(DeviceCapabilities.getVersionCode(context)));
        locator.policy = new TriggerPolicy(tasks);
        TriggerManager triggerManager = new TriggerManager(locator);
        TriggerChecker triggers = new TriggerChecker(locator.cellRegistry);
        JobDecider decider = new JobDecider(triggers, tasks, exclusions, clock, new DedupFilter(), consent, strategies,
                locator.foregroundState, locator.getSdkSettings(), new ResultRecorder(),
                new DataLimiter(new DataUsageTracker()), connection);
        TaskDispatcher dispatcher = new TaskDispatcher(
                new TaskScheduler3(Executors.newSingleThreadExecutor(new NamedThreadFactory(new AdaptiveSettings())), clock, true),
                new JobSchedulerDispatcher(context, release, context.getSystemService(JobScheduler.class),
                        new TaskBundleConverter(), new AdaptiveSettings()));
        locator.taskScheduler = new TaskScheduler2(context, connection, dispatcher, tasks, exclusions,
                new StateHolder(locator.foregroundState), decider, triggers, triggerManager, locator.eventBus,
                new CallbackProvider(), new TaskPreparer(strategies), clock, consent, strategies,
                locator.foregroundState, new TaskEventSink(), new AdaptiveSettings());
        AlarmPipelineReceiver alarms = new AlarmPipelineReceiver();
        context.registerReceiver(alarms, alarms.getIntentFilter());
        BatteryLevelReceiver battery = new BatteryLevelReceiver();
        context.registerReceiver(battery, battery.getIntentFilter());
        TriggerManager.Companion.registerTriggers(triggerManager, Arrays.asList(
                new BatteryCondition(CheckOutcome.LOW, locator.batteryTrigger()),
                new BatteryCondition(CheckOutcome.OK, locator.batteryTrigger()),
                new AppForegroundTrigger(new StateHolder(locator.foregroundState))));
        ready = true;
    }
}
