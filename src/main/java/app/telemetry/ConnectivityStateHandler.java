package app.telemetry;

public final class ConnectivityStateHandler extends ConnectivityTriggerBase implements ConnectivityProvider.ConnectivityListener {
    public TriggerHub.StateListener state;
    public final TaskScheduler dispatcher;
    public final ConnectivityListenerRegistry registry;

    /**
     * The scheduler is passed to the base class and also kept to dispatch events.
     */
    public ConnectivityStateHandler(ConnectivityProvider provider, TaskScheduler scheduler, ConnectivityListenerRegistry registry2) {
        super(provider, scheduler);
        this.dispatcher = scheduler;
        this.registry = registry2;
    }

    @Override
    public final void setStateListener(TriggerHub.StateListener listener) {
        this.state = listener;
        if (listener == null) {
            this.registry.unregister(this);
        } else {
            this.registry.register(this);
        }
    }

    @Override
    public final void onConnectivityChanged(boolean isPrimary) {
        this.dispatcher.dispatchTask(TaskEvents.EventType.CONNECTIVITY_STATE_UPDATED);
    }

    @Override
    public final TriggerHub.StateListener getState() {
        return this.state;
    }
}
