/*
 * Turns boolean connectivity changes into CONNECTIVITY_STATE_UPDATED tasks on the scheduler, and
 * keeps itself registered with the cellular registry only while a result listener is set.
 */
package app.telemetry;

public final class ConnectivityStateHandler extends ConnectivityTriggerBase implements ConnectivityProvider.BooleanListener {
    public ListenerHolder.ResultListener state;
    public final TaskScheduler dispatcher;
    public final CellularListener registry;

    public ConnectivityStateHandler(ConnectivityProvider provider, TaskScheduler scheduler, CellularListener registry2) {
        super(provider, scheduler);
        this.dispatcher = scheduler;
        this.registry = registry2;
    }

    @Override
    public final void setListener(ListenerHolder.ResultListener listener) {
        // The listener is stored first, so getListener already returns it when the registry is
        // told; null detaches this handler from the registry.
        this.state = listener;
        if (listener == null) {
            this.registry.onRemove(this);
        } else {
            this.registry.onAdd(this);
        }
    }

    @Override
    public final void onChanged(boolean isPrimary) {
        // The flag is ignored, so a change in either direction dispatches the same event.
        this.dispatcher.dispatchTask(ConnectivityEvent.CONNECTIVITY_STATE_UPDATED);
    }

    @Override
    public final ListenerHolder.ResultListener getListener() {
        return this.state;
    }
}
