package app.telemetry;

import android.app.Application;
import android.content.Context;

import com.cyleren.sdk.domain.ApplicationLifecycleListener;

/**
 * The running SDK's services that its receivers and commands reach: the application context and
 * the trigger sources, each made once, and the task scheduler with the trigger registry, the bus
 * its triggers report on and the settings they were registered under, which the SDK's start sets.
 */
public class ServiceLocator {
    public final Context context;
    private BatteryStateTrigger batteryTrigger;
    private DeviceShutdownTrigger shutdownTrigger;
    public volatile Application application;
    public volatile TaskScheduler2 taskScheduler;
    public volatile SdkConfig settings;
    public volatile TriggerPolicy policy;
    public final TriggerRegistry triggerRegistry = new TriggerRegistry();
    public final ReceiverTypeMap receiverTypes = new ReceiverTypeMap();
    public final NetworkStateObserver eventBus = new NetworkStateObserver();
    public final CellRegistry cellRegistry = new CellRegistry();
    public final ForegroundState foregroundState = new ForegroundState();
    private final ConnectivityInfo deviceInfo = new ConnectivityInfo();
    private ApplicationLifecycleListener lifecycleListener;
    private HandlerMainThreadExecutor mainThreadExecutor;
    public final TriggerGate sdkSettings = new TriggerGate(true);
    public volatile CachedSdkConfig cachedSdkConfig;
    private StartupHandler startupHandler;

    public ServiceLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public synchronized BatteryStateTrigger batteryTrigger() {
        if (batteryTrigger == null) {
            batteryTrigger = new BatteryStateTrigger(context);
        }
        return batteryTrigger;
    }

    public synchronized DeviceShutdownTrigger shutdownTrigger() {
        if (shutdownTrigger == null) {
            shutdownTrigger = new DeviceShutdownTrigger();
        }
        return shutdownTrigger;
    }

    /** The application the SDK's services run under. */
    public void setApplication(Application application) {
        this.application = application;
    }

    public TaskScheduler2 getTaskScheduler() {
        return taskScheduler;
    }

    public SdkConfig getSdkConfig() {
        return settings;
    }

    public ConnectivityInfo getDeviceInfo() {
        return deviceInfo;
    }

    public synchronized ApplicationLifecycleListener getLifecycleListener() {
        if (lifecycleListener == null) {
            lifecycleListener = new ApplicationLifecycleListener(foregroundState);
        }
        return lifecycleListener;
    }

    public synchronized HandlerMainThreadExecutor getMainThreadExecutor() {
        if (mainThreadExecutor == null) {
            mainThreadExecutor = new HandlerMainThreadExecutor();
        }
        return mainThreadExecutor;
    }

    /** Whether the SDK's tasks may run (the decider's gate). */
    public TriggerGate getSdkSettings() {
        return sdkSettings;
    }

    /** The stored secrets, set by a host that keeps them; null otherwise. */
    public CachedSdkConfig getCachedSdkConfig() {
        return cachedSdkConfig;
    }

    public synchronized StartupHandler getStartupHandler() {
        if (startupHandler == null) {
            startupHandler = new StartupHandler(this);
        }
        return startupHandler;
    }

    public StartupHandler getStartupState() {
        return getStartupHandler();
    }
}
