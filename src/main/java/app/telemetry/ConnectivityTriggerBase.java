package app.telemetry;

import java.util.List;

/**
 * A trigger on the device's connectivity state (connected over cellular or Wi-Fi, or not): it
 * reads the state from the provider and fires when the scheduler runs the connectivity-state
 * task, which it registers as it is built. It reports CONNECTED and DISCONNECTED.
 */
public abstract class ConnectivityTriggerBase extends ScanSourceBase {
    public final ConnectivityProvider provider;
    public final TaskScheduler scheduler;
    public final List<ScanType> scanTypes =
            kotlin.collections.CollectionsKt.listOf(new ScanType[]{ScanType.CONNECTED, ScanType.DISCONNECTED});

    public ConnectivityTriggerBase(ConnectivityProvider provider, TaskScheduler scheduler) {
        this.provider = provider;
        this.scheduler = scheduler;
        scheduler.setConnectivityStateTask(this::notifyTriggered);
    }

    public final boolean isConnected() {
        return provider.isConnected();
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return ScanTrigger.CONNECTIVITY_STATE_TRIGGER;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return scanTypes;
    }
}
