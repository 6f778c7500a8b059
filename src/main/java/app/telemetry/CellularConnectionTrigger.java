package app.telemetry;

import android.net.Network;

import java.util.List;

import connectivity.ConnectivityUpdateReason;

/**
 * Trigger for cellular connection state; its criteria are CELLULAR_CONNECTED and
 * CELLULAR_DISCONNECTED.
 */
public final class CellularConnectionTrigger extends ScanSourceBase implements NetworkMonitor.NetworkAvailableListener, Completion {

    public TriggerSource.Listener networkCallback;
    public final NetworkMonitor manager;
    public final TaskScheduler dispatcher;
    public ScanDefinitions.ScanTrigger triggerType;
    public final List<ScanDefinitions.ScanType> criteria;

    public CellularConnectionTrigger(NetworkMonitor networkWatcher, TaskScheduler taskScheduler) {
        this.manager = networkWatcher;
        this.dispatcher = taskScheduler;
        this.triggerType = ScanDefinitions.ScanTrigger.CELLULAR_CONNECTED_STATE_TRIGGER;
        this.criteria = kotlin.collections.o_2.m(new ScanDefinitions.ScanType[]{ScanDefinitions.ScanType.CELLULAR_CONNECTED, ScanDefinitions.ScanType.CELLULAR_DISCONNECTED});
        // Registers itself with the scheduler from inside the constructor, before construction
        // completes.
        taskScheduler.setCellularTask(this);
    }

    @Override
    public final void setNetworkCallback(TriggerSource.Listener value) {
        this.networkCallback = value;
        // A null callback registers this as the lost listener; a non-null one registers it as the
        // available listener.
        if (value == null) {
            this.manager.setLostListener(this);
        } else {
            this.manager.setAvailableListener(this);
        }
    }

    @Override
    public final TriggerSource.Listener getNetworkCallback() {
        return this.networkCallback;
    }

    @Override
    public final ScanDefinitions.ScanTrigger getTriggerType() {
        return this.triggerType;
    }

    @Override
    public final List<ScanDefinitions.ScanType> getCriteria() {
        return this.criteria;
    }

    @Override
    public final void onAvailable(Network cellularNetwork) {
        // Availability is only forwarded to the dispatcher; the trigger fires later in onDone.
        this.dispatcher.dispatchTask(ConnectivityUpdateReason.CELLULAR_CONNECTED_STATE_UPDATED);
    }

    @Override
    public final void onDone() {
        notifyTriggered();
    }
}
