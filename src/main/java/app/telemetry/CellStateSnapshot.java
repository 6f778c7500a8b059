package app.telemetry;

import java.util.Locale;

public final class CellStateSnapshot {
    /**
     * -16384 marks a value not yet set. signalLevel is the exception and starts at 0.
     */
    public static int cellId = -16384;
    public static int lac = -16384;
    public static int psc = -16384;
    public static float signalQuality = -16384;
    public static long firstSeenMs = -16384;
    public static int networkType = -16384;
    public static int signalLevel;
    public static long lastUpdateMs = -16384;
    public static long lastSyncMs = -16384;
    public static long lastUploadMs = -16384;
    public static long lastCheckMs = -16384;
    public static long lastCellMs = -16384;
    public static long lastWifiMs = -16384;
    public static long lastLocMs = -16384;
    public static long lastStateMs = -16384;

    static {
        Defaults config = Defaults.INSTANCE;
    }

    @Override
    public String toString() {
        // Reads only static fields, so every instance prints the same values. Locale.ENGLISH keeps
        // a dot as the decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "[%d,%d,%d,%f,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]",
                cellId, lac, psc, signalQuality, firstSeenMs, networkType, signalLevel,
                lastUpdateMs, lastSyncMs, lastUploadMs, lastCheckMs, lastCellMs, lastWifiMs, lastLocMs, lastStateMs);
    }
}
