/*
 * Decides when a location record is ready and signals the ready listener. createTask wraps
 * checkAndNotify in a Runnable bound to one record; the check fires onReady when the record needs
 * no scan or is no longer valid for the clock and the network config read from the info source.
 * Nothing fires until a listener is set through setListener.
 */
package app.telemetry;

import android.os.Handler;

public final class CellScanController {
    public final ElapsedClock clock;

    public final ActionCallback networkInfoSource;

    public final ScanPolicy policy;

    /**
     * Stays null until setListener is called; checks that run before that signal nothing.
     */
    public SessionController.ReadyListener listener;

    public Handler handler;

    public CellScanController(
            ElapsedClock clock,
            ActionCallback infoSource,
            ScanPolicy policy
    ) {
        this.clock = clock;
        this.networkInfoSource = infoSource;
        this.policy = policy;
    }

    public final Runnable createTask(final LocationRecord result) {
        return () -> checkAndNotify(result, CellScanController.this);
    }

    public static final void checkAndNotify(LocationRecord result, CellScanController controller) {
        boolean scanNeeded = result.needsScan();
        // Only when a scan is needed and the record is still valid does nothing happen; every
        // other case notifies the listener.
        if (!scanNeeded || !controller.isAllowed(result)) {
            SessionController.ReadyListener triggerListener = controller.listener;
            if (triggerListener != null) {
                triggerListener.onReady();
            }
        }
    }

    public final boolean isAllowed(LocationRecord result) {
        ElapsedClock clock = this.clock;
        BackgroundConfig currentNetwork = this.currentNetwork();
        return result.isValidFor(clock, currentNetwork);
    }

    /**
     * Read fresh from the info source on each validity check rather than stored.
     */
    public final BackgroundConfig currentNetwork() {
        ActionCallback infoSource = this.networkInfoSource;
        return infoSource.getConfig();
    }

    public final void setListener(SessionController.ReadyListener trigger) {
        this.listener = trigger;
    }
}
