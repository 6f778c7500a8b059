/*
 * Turns cellular-network availability into a scan trigger for the cellular connected and
 * disconnected scan types. Setting a listener registers this object with the connectivity
 * provider, and setting null unregisters it. The provider's onAvailable callback posts a
 * connectivity event to the task scheduler. onDone, which the constructor gives the scheduler as
 * its cellular task, is what fires notifyTriggered.
 */
package app.telemetry;

import android.net.Network;

import java.util.List;

public final class CellularConnectionTrigger extends ScanSourceBase implements ConnectivityProvider.NetworkAvailableListener, Completion {

    public ListenerHolder.ResultListener networkCallback;
    public final ConnectivityProvider manager;
    public final TaskScheduler dispatcher;
    public ScanTrigger triggerType;
    public final List<ScanType> criteria;

    public CellularConnectionTrigger(ConnectivityProvider networkWatcher, TaskScheduler taskScheduler) {
        this.manager = networkWatcher;
        this.dispatcher = taskScheduler;
        this.triggerType = ScanTrigger.CELLULAR_CONNECTED_STATE_TRIGGER;
        // A fixed two-entry list that getScanTypes returns unchanged.
        this.criteria = kotlin.collections.CollectionsKt.listOf(new ScanType[]{ScanType.CELLULAR_CONNECTED, ScanType.CELLULAR_DISCONNECTED});
        // Registers onDone before any listener is set, so the scheduler holds a reference to this
        // object from construction onward.
        taskScheduler.setCellularTask(this::onDone);
    }

    @Override
    public final void setListener(ListenerHolder.ResultListener value) {
        this.networkCallback = value;
        // A null callback removes this as the available listener; a non-null one registers it as
        // the available listener.
        if (value == null) {
            this.manager.removeAvailableListener(this);
        } else {
            this.manager.setAvailableListener(this);
        }
    }

    @Override
    public final ListenerHolder.ResultListener getListener() {
        return this.networkCallback;
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return this.triggerType;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return this.criteria;
    }

    @Override
    public final void onAvailable(Network cellularNetwork) {
        // Ignores which network became available and only posts the event; notifying listeners
        // happens separately, through onDone.
        this.dispatcher.dispatchTask(ConnectivityEvent.CELLULAR_CONNECTED_STATE_UPDATED);
    }

    @Override
    public final void onDone() {
        notifyTriggered();
    }
}
