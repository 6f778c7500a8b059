package app.telemetry;

import java.util.List;

/**
 * Raises a scan trigger on every location status the provider reports. It is subscribed to the
 * provider only while a listener is set.
 */
public final class LocationSettingsTrigger extends ScanSourceBase implements LocationProvider.Listener {
    public final LocationProvider manager;
    public app.telemetry.ResultListener listener;
    public triggers.ScanTrigger trigger = triggers.ScanTrigger.LOCATION_SETTINGS_UPDATED_TRIGGER;
    public final List<triggers.ScanType> requiredStates;

    public LocationSettingsTrigger(LocationProvider manager) {
        this.manager = manager;
        // All four location states, enabled or disabled and mandatory or optional, are listed as
        // required.
        this.requiredStates = kotlin.collections.o_2.m(
            new triggers.ScanType[]{
                triggers.ScanType.LOCATION_ENABLED_MANDATORY,
                triggers.ScanType.LOCATION_DISABLED_MANDATORY,
                triggers.ScanType.LOCATION_ENABLED_OPTIONAL,
                triggers.ScanType.LOCATION_DISABLED_OPTIONAL,
            }
        );
    }

    @Override
    public void onResult(LocationStatus result) {
        // The result is not inspected, so any status update fires the trigger.
        notifyTriggered();
    }

    @Override
    public void setListener(app.telemetry.ResultListener listener) {
        this.listener = listener;
        // Setting null unsubscribes from the manager. Any other listener subscribes again.
        if (listener == null) {
            manager.removeListener(this);
        } else {
            manager.addListener(this);
        }
    }

    @Override
    public app.telemetry.ResultListener getListener() {
        return this.listener;
    }

    @Override
    public triggers.ScanTrigger getTrigger() {
        return this.trigger;
    }

    @Override
    public List<triggers.ScanType> getRequiredStates() {
        return this.requiredStates;
    }
}
