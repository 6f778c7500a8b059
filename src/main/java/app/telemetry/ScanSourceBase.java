package app.telemetry;

import java.util.List;

/**
 * A source of scan triggers: when its event happens it hands its listener itself and the scan
 * types it covers.
 */
public abstract class ScanSourceBase {
    public ListenerHolder.ResultListener listener;
    /** When the settings that registered this source were last updated; null until registered. */
    public Long lastUpdated;

    public abstract ScanTrigger getScanTrigger();

    public abstract List<ScanType> getScanTypes();

    public void setListener(ListenerHolder.ResultListener listener) {
        this.listener = listener;
    }

    public ListenerHolder.ResultListener getListener() {
        return listener;
    }

    // Without a listener the event is dropped.
    public final void notifyTriggered() {
        ListenerHolder.ResultListener current = getListener();
        if (current != null) {
            current.onResults(this, getScanTypes());
        }
    }
}
