package app.telemetry;

import java.util.List;

import kotlin.collections.o_2;

/**
 * Turns connectivity changes into dispatched update events and scans triggered by connection
 * changes.
 */
public final class ConnectivityChangeListener extends ScanSourceBase
        implements ConnectionState.ConnectionStateCallback, ConnectionEventListener {

    public final ConnectionMonitor monitor;

    public final ConnectivityProvider settings;

    public final EventDispatcher dispatcher;

    public ConnectivityChangeListener(
            ConnectionMonitor monitor,
            ConnectivityProvider settings,
            EventDispatcher dispatcher

    ) {
        this.monitor = monitor;
        this.settings = settings;
        this.dispatcher = dispatcher;
        // Registers with the dispatcher while the constructor is still running, before subclasses
        // or callers finish setup.
        dispatcher.register(this);
    }

    @Override
    public final void onRefresh() {
        triggerScan();
    }

    @Override
    public final void onConnectivityChanged(DeviceConnection connection) {
        connection.toString();
        dispatcher.dispatch(UpdateEvent.Reason.CONNECTIVITY_CHANGE_UPDATED);
    }

    public Subscriptions.ConnectionSubscription listener;

    /**
     * A null listener detaches this object from the monitor; any other value attaches it, so set
     * and clear must alternate.
     */
    @Override
    public final void setListener(Subscriptions.ConnectionSubscription listener) {
        this.listener = listener;
        if (listener == null) {
            // Removal holds the monitor's listener lock so it does not race with iteration over
            // that list.
            synchronized (monitor.listeners) {
                monitor.listeners.remove(this);
            }
        } else {
            monitor.addListener(this);
        }
    }

    @Override
    public final Subscriptions.ConnectionSubscription getListener() {
        return listener;
    }

    public ScanEvents.ScanTrigger trigger = ScanEvents.ScanTrigger.CONNECTION_CHANGED_TRIGGER;
    @Override
    public final ScanEvents.ScanTrigger getTrigger() {
        return trigger;
    }

    public final List<ScanEvents.ScanType> events = o_2.d(ScanEvents.ScanType.CONNECTION_CHANGED);
    @Override
    public final List<ScanEvents.ScanType> getEvents() {
        return events;
    }

}
