package app.telemetry;

import android.location.Location;

import java.util.List;
import java.util.Objects;

/**
 * Fires when the session's location moves far enough from the last location used by the task.
 */
public final class LocationImprovedTrigger extends TaskBase implements SessionController.StateListener {
    public ScanTrigger triggerType;
    public final List<ScanType> triggerKinds;
    public ListenerHolder.ResultListener listener;
    public final CellScanController locationConfig;

    public LocationImprovedTrigger(SessionController sessionController, CellScanController cellScanController) {
        super(sessionController);
        this.locationConfig = cellScanController;
        this.triggerType = ScanTrigger.LOCATION_HAS_IMPROVED_TRIGGER;
        this.triggerKinds = kotlin.collections.CollectionsKt.listOf(ScanType.LOCATION_HAS_IMPROVED);
    }

    @Override
    public final void onStateChanged(LocationRecord locationRecord) {
        notifyTriggered();
    }

    @Override
    public final void setListener(ListenerHolder.ResultListener newListener) {
        this.listener = newListener;
        // Registers with the session only while a listener is set, and never registers twice.
        if (newListener == null) {
            if (this.scheduler.hasStateListener(this)) {
                this.scheduler.removeStateListener(this);
            }
        } else if (!this.scheduler.hasStateListener(this)) {
            this.scheduler.addStateListener(this);
        }
    }

    @Override
    public final ListenerHolder.ResultListener getListener() {
        return this.listener;
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return this.triggerType;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return this.triggerKinds;
    }

    @Override
    public final boolean accepts(ExecutionContext executionContext) {
        return isLocationImproved(this.scheduler.getState(), executionContext);
    }

    /**
     * True when the new location is at least minDistance metres from the previous one and the
     * controller allows it.
     */
    public final boolean isLocationImproved(LocationRecord locationRecord, ExecutionContext executionContext) {
        // A null lastLocation makes the distance call below throw.
        LocationRecord previousLocation = executionContext.lastLocation;
        CellScanController cellScanController = this.locationConfig;
        Objects.requireNonNull(cellScanController);
        boolean improved = true;
        executionContext.getName();
        Objects.toString(locationRecord);
        Objects.toString(previousLocation);
        float[] results = new float[1];
        Location.distanceBetween(previousLocation.latitude, previousLocation.longitude, locationRecord.latitude, locationRecord.longitude, results);
        float distance = results[0];
        long minDistance = cellScanController.currentNetwork().minDistance;
        executionContext.getName();
        // For example, with a minDistance of 200 and a measured distance of 150.5 m, the location
        // is not improved.
        if (distance < ((float) minDistance) || !cellScanController.isAllowed(locationRecord)) {
            improved = false;
        }
        return improved;
    }
}
