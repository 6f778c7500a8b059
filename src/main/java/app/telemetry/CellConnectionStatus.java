package app.telemetry;

import android.telephony.CellInfo;

/**
 * The cell's connection status (none, primary serving, secondary serving) as a fixed code.
 */
public enum CellConnectionStatus {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    NONE(3),
    PRIMARY_SERVING(4),
    SECONDARY_SERVING(5);

    private final int value;

    CellConnectionStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Maps the platform's CellInfo connection status.
     */
    public static CellConnectionStatus fromCode(int status) {
        switch (status) {
            case CellInfo.CONNECTION_NONE:
                return NONE;
            case CellInfo.CONNECTION_PRIMARY_SERVING:
                return PRIMARY_SERVING;
            case CellInfo.CONNECTION_SECONDARY_SERVING:
                return SECONDARY_SERVING;
            default:
                return UNKNOWN;
        }
    }
}
