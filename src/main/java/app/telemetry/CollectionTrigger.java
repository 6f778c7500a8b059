package app.telemetry;

import android.util.SparseArray;

/**
 * Each trigger has a fixed int value. Values must stay unique: the static block throws on a
 * repeated value, which fails class initialisation on first use.
 */
public enum CollectionTrigger {
    OnStart(0), ConnectionChange(1), LocationChange(2), BackgroundFetch(3), OnStop(4), OnEnteringForeground(5), OnEnteringBackground(6),
    OnManualRequest(7), OnExport(8), OnServerResponseTimer(9), OnThroughputTimer(10), ConnectionEnd(11), ExportStart(12),
    VideoStart(13), VideoEnd(14), OnCallStart(15), OnCallEnd(16), OnPassiveTimer(17), OnSecondaryCellChange(18),
    OnArchive(19), OnBackgroundProcessing(20), OnPathReportStart(21), OnPathReportEnd(22), OnServiceStart(23);

    private final int value;

    private static final SparseArray<CollectionTrigger> repToEnum = new SparseArray<>(values().length);

    static {
        for (CollectionTrigger item : values()) {
            if (repToEnum.get(item.value) != null) {
                throw new RuntimeException(MessageBuilder.start("Duplicate representation number ").append(item.value).append(" for ")
                        .append(item.name()).append(", already assigned to ").append(repToEnum.get(item.value).name())
                        .toString());
            }
            // The SparseArray is sized to the number of constants, so it fills without growing.
            repToEnum.put(item.value, item);
        }
    }

    CollectionTrigger(int val) {
        value = val;
    }

    /**
     * Returns null for a number that no trigger uses.
     */
    public static CollectionTrigger fromValue(int value) {
        return repToEnum.get(value);
    }

    public final int getValue() {
        return value;
    }
}
