package app.telemetry;

import android.net.wifi.ScanResult;

/**
 * The channel width of a Wi-Fi network, as a fixed code.
 */
public enum WifiChannelWidth {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    WIDTH_20MHZ(2),
    WIDTH_40MHZ(3),
    WIDTH_80MHZ(4),
    WIDTH_160MHZ(5),
    WIDTH_80MHZ_PLUS_MHZ(6),
    WIDTH_320MHZ(7);

    private final int value;

    WifiChannelWidth(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Maps the platform's ScanResult.CHANNEL_WIDTH_* code.
     */
    public static WifiChannelWidth fromCode(int width) {
        switch (width) {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return WIDTH_20MHZ;
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return WIDTH_40MHZ;
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return WIDTH_80MHZ;
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return WIDTH_160MHZ;
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return WIDTH_80MHZ_PLUS_MHZ;
            case ScanResult.CHANNEL_WIDTH_320MHZ:
                return WIDTH_320MHZ;
            default:
                return UNKNOWN;
        }
    }
}
