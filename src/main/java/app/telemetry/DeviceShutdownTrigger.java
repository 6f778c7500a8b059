/*
 * Declares a scan source for the device-shutdown trigger that reports DEVICE_SHUTDOWN_TRIGGER and
 * a one-element list holding the DEVICE_SHUTDOWN scan type.
 */
package app.telemetry;

import java.util.List;

public final class DeviceShutdownTrigger extends ScanSourceBase {

    public ScanTrigger trigger = ScanTrigger.DEVICE_SHUTDOWN_TRIGGER;
    public final List<ScanType> supportedEvents = kotlin.collections.CollectionsKt.listOf(ScanType.DEVICE_SHUTDOWN);

    @Override
    public final ScanTrigger getScanTrigger() {
        return this.trigger;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return this.supportedEvents;
    }
}
