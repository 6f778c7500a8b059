/*
 * Connects connection-monitor events to the scan-source machinery. Once a listener is set, the
 * instance registers with the monitor. Each connectivity change is passed to the dispatcher as a
 * CONNECTIVITY_CHANGE_UPDATED task. The constructor also registers onRefresh as the dispatcher's
 * connectivity-change task, and onRefresh calls notifyTriggered. Clearing the listener with null
 * removes the instance from the monitor again.
 */
package app.telemetry;

import java.util.List;

public final class ConnectivityChangeListener extends ScanSourceBase
        implements ConnectionMonitor.ConnectionEventListener {

    public final ConnectionMonitor monitor;

    public final ConnectivityProvider settings;

    public final TaskScheduler dispatcher;

    public ConnectivityChangeListener(
            ConnectionMonitor monitor,
            ConnectivityProvider settings,
            TaskScheduler dispatcher

    ) {
        this.monitor = monitor;
        this.settings = settings;
        this.dispatcher = dispatcher;
        // This runs during construction, before any listener exists, so the dispatcher can hold
        // the callback first.
        dispatcher.setConnectivityChangeTask(this::onRefresh);
    }

    public final void onRefresh() {
        notifyTriggered();
    }

    @Override
    public final void onConnectivityChanged(DeviceConnection connection) {
        connection.toString();
        // The change itself is not forwarded. Only the event constant reaches the dispatcher.
        dispatcher.dispatchTask(ConnectivityEvent.CONNECTIVITY_CHANGE_UPDATED);
    }

    public ListenerHolder.ResultListener listener;

    @Override
    public final void setListener(ListenerHolder.ResultListener listener) {
        this.listener = listener;
        // A null listener detaches this source from the monitor. Any other value registers it,
        // through addListener, for later events.
        if (listener == null) {
            // Locks the same list object that the monitor's listeners are kept in while removing
            // directly from it.
            synchronized (monitor.listeners) {
                monitor.listeners.remove(this);
            }
        } else {
            monitor.addListener(this);
        }
    }

    @Override
    public final ListenerHolder.ResultListener getListener() {
        return listener;
    }

    public ScanTrigger trigger = ScanTrigger.CONNECTION_CHANGED_TRIGGER;
    @Override
    public final ScanTrigger getScanTrigger() {
        return trigger;
    }

    /**
     * A fixed one-element list, the same for every call.
     */
    public final List<ScanType> events = kotlin.collections.CollectionsKt.listOf(ScanType.CONNECTION_CHANGED);
    @Override
    public final List<ScanType> getScanTypes() {
        return events;
    }

}
