/*
 * Turns location results from a LocationProvider into notifications for the
 * LOCATION_SETTINGS_UPDATED scan trigger. It subscribes to the provider only while a result
 * listener is set. It reports four scan types: location enabled and location disabled, each as
 * mandatory and as optional.
 */
package app.telemetry;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationSettingsTrigger extends ScanSourceBase implements LocationProvider.Listener {
    public final LocationProvider manager;
    public ListenerHolder.ResultListener listener;
    public ScanTrigger trigger = ScanTrigger.LOCATION_SETTINGS_UPDATED_TRIGGER;
    public final List<ScanType> requiredStates;

    public LocationSettingsTrigger(LocationProvider manager) {
        this.manager = manager;
        this.requiredStates = kotlin.collections.CollectionsKt.listOf(
            new ScanType[]{
                ScanType.LOCATION_ENABLED_MANDATORY,
                ScanType.LOCATION_DISABLED_MANDATORY,
                ScanType.LOCATION_ENABLED_OPTIONAL,
                ScanType.LOCATION_DISABLED_OPTIONAL,
            }
        );
    }

    @Override
    public void onResult(LocationResult result) {
        // Every location result fires the trigger through the base class, whatever the result
        // contains.
        notifyTriggered();
    }

    @Override
    public void setListener(ListenerHolder.ResultListener listener) {
        this.listener = listener;
        // Setting null unsubscribes from the provider, so no further results arrive; any non-null
        // listener subscribes.
        if (listener == null) {
            manager.removeListener(this);
        } else {
            manager.addListener(this);
        }
    }

    @Override
    public ListenerHolder.ResultListener getListener() {
        return this.listener;
    }

    @Override
    public ScanTrigger getScanTrigger() {
        return this.trigger;
    }

    @Override
    public List<ScanType> getScanTypes() {
        return this.requiredStates;
    }
}
