package app.telemetry;

import java.util.List;

/**
 * Scan source for the device shutdown trigger, which handles only the DEVICE_SHUTDOWN event.
 */
public final class DeviceShutdownTrigger extends ScanSourceBase {

    public TriggerCatalog.ScanTrigger trigger = TriggerCatalog.ScanTrigger.DEVICE_SHUTDOWN_TRIGGER;
    public final List<TriggerCatalog.ScanType> supportedEvents = kotlin.collections.o_2.d(TriggerCatalog.ScanType.DEVICE_SHUTDOWN);

    @Override
    public final TriggerCatalog.ScanTrigger getTriggerType() {
        return this.trigger;
    }

    @Override
    public final List<TriggerCatalog.ScanType> getSupportedEvents() {
        return this.supportedEvents;
    }
}
