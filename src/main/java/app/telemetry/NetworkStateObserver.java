package app.telemetry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event bus between trigger sources and the task scheduler: a registered trigger's source
 * reports here when it fires, and every listener is told the source and its scan types.
 */
public final class NetworkStateObserver implements ListenerHolder.ResultListener {
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    public interface NetworkStateListener {
        void onNetworkStateChanged(ScanSourceBase triggerData, List<ScanType> scanTypes);
    }

    public final void register(NetworkStateListener listener) {
        listeners.add(listener);
    }

    /** The trigger's source reports to this bus from now on. */
    public final void register(StateMatcher trigger) {
        trigger.context.setListener(this);
    }

    public final void unregister(StateMatcher trigger) {
        if (trigger.context.getListener() == this) {
            trigger.context.setListener(null);
        }
    }

    @Override
    public final void onResults(ScanSourceBase source, List<? extends ScanType> results) {
        List<ScanType> scanTypes = new ArrayList<>(results);
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkStateChanged(source, scanTypes);
        }
    }
}
