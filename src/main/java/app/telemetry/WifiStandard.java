package app.telemetry;

import android.net.wifi.ScanResult;

/**
 * The Wi-Fi standard (802.11 generation) of a network, as a fixed code.
 */
public enum WifiStandard {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    LEGACY(3),
    WIFI_11N(4),
    WIFI_11AC(5),
    WIFI_11AX(6),
    WIFI_11AD(7),
    WIFI_11BE(8);

    private final int value;

    WifiStandard(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Maps the platform's ScanResult.WIFI_STANDARD_* code.
     */
    public static WifiStandard fromCode(int standard) {
        switch (standard) {
            case ScanResult.WIFI_STANDARD_LEGACY:
                return LEGACY;
            case ScanResult.WIFI_STANDARD_11N:
                return WIFI_11N;
            case ScanResult.WIFI_STANDARD_11AC:
                return WIFI_11AC;
            case ScanResult.WIFI_STANDARD_11AX:
                return WIFI_11AX;
            case ScanResult.WIFI_STANDARD_11AD:
                return WIFI_11AD;
            case ScanResult.WIFI_STANDARD_11BE:
                return WIFI_11BE;
            default:
                return UNKNOWN;
        }
    }
}
