/*
 * Reports a Wi-Fi scan source: the trigger defaults to WIFI_SCAN_TRIGGER in a mutable field, and
 * the scan types are a fixed one-element list holding WIFI_SCAN.
 */
package app.telemetry;

import java.util.List;

public final class WifiScanSource extends ScanSourceBase {
    public ScanTrigger scanTrigger = ScanTrigger.WIFI_SCAN_TRIGGER;
    public final List<ScanType> scanTypes = kotlin.collections.CollectionsKt.listOf(ScanType.WIFI_SCAN);

    @Override
    public final ScanTrigger getScanTrigger() {
        return this.scanTrigger;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return this.scanTypes;
    }
}
