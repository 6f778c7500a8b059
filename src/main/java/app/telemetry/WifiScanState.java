/*
 * Bundles a WifiManager with the last scan position and times; lastTimestamp starts at -1 while
 * the other numeric fields start at Java's default 0.
 */
package app.telemetry;

import android.net.wifi.WifiManager;

public final class WifiScanState {
    public double latitude;
    public double longitude;
    public long lastScanTime;
    public long lastTimestamp;
    public final WifiManager wifiManager;

    public WifiScanState(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        this.lastTimestamp = -1L;
    }
}
