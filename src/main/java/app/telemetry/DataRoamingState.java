/*
 * Enumerates combinations of mobile data and roaming being on, off or unsupported, plus UNKNOWN.
 * Each constant carries a fixed integer code from 0 to 8, which getValue returns.
 */
package app.telemetry;

public enum DataRoamingState {
    UNKNOWN(0),
    DATA_OFF_ROAMING_OFF(1),
    DATA_OFF_ROAMING_ON(2),
    DATA_ON_ROAMING_OFF(3),
    DATA_ON_ROAMING_ON(4),
    DATA_OFF_ROAMING_UNSUPPORTED(5),
    DATA_ON_ROAMING_UNSUPPORTED(6),
    DATA_UNSUPPORTED_ROAMING_OFF(7),
    DATA_UNSUPPORTED_ROAMING_ON(8);

    private final int mValue;

    DataRoamingState(final int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
}
