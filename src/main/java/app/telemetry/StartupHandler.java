package app.telemetry;

import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the SDK's task framework once: builds the task scheduler over the locator's trigger
 * registry and bus, sets it on the locator with its settings and trigger policy, and registers the
 * alarm and battery receivers and the battery, app-foreground, connection-change, connected-state and
 * audio-call triggers. Ready once started.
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
        NetworkCallbackRegistry callbacks = new NetworkCallbackRegistry(cm);
        ConnectivityProvider connection = new NetworkStateMonitor(release,
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE), cm, callbacks,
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
        TaskScheduler connectivityEvents = new TaskScheduler((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        ConnectivityStateHandler connectivity = new ConnectivityStateHandler(connection, connectivityEvents, callbacks);
        List<StateMatcher> conditions = new ArrayList<>(Arrays.asList(
                new BatteryCondition(CheckOutcome.LOW, locator.batteryTrigger()),
                new BatteryCondition(CheckOutcome.OK, locator.batteryTrigger()),
                new AppForegroundTrigger(new StateHolder(locator.foregroundState)),
                new AcceptAllStage(ScanType.CONNECTION_CHANGED, new ConnectivityChangeListener(
                        new ConnectionMonitor(connection, callbacks, clock), connection, connectivityEvents)),
                new ConnectedStateCondition(ConnectionState.CONNECTED, connectivity),
                new ConnectedStateCondition(ConnectionState.DISCONNECTED, connectivity)));
        CallStateProvider calls = new CallStateProvider(context);
        for (CallMode mode : CallMode.values()) {
            conditions.add(new AudioCallCondition(mode, calls));
        }
        TriggerManager.Companion.registerTriggers(triggerManager, conditions);
        ready = true;
    }
}
