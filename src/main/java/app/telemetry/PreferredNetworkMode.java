package app.telemetry;

/**
 * The preferred network mode setting ("preferred_network_mode"). The modes carry the radio
 * interface's mode numbers 0-33 as their codes; any other number is UNKNOWN.
 */
public enum PreferredNetworkMode {
    NETWORK_MODE_WCDMA_PREF(0),
    NETWORK_MODE_GSM_ONLY(1),
    NETWORK_MODE_WCDMA_ONLY(2),
    NETWORK_MODE_GSM_UMTS(3),
    NETWORK_MODE_CDMA(4),
    NETWORK_MODE_CDMA_NO_EVDO(5),
    NETWORK_MODE_EVDO_NO_CDMA(6),
    NETWORK_MODE_GLOBAL(7),
    NETWORK_MODE_LTE_CDMA_EVDO(8),
    NETWORK_MODE_LTE_GSM_WCDMA(9),
    NETWORK_MODE_LTE_CDMA_EVDO_GSM_WCDMA(10),
    NETWORK_MODE_LTE_ONLY(11),
    NETWORK_MODE_LTE_WCDMA(12),
    NETWORK_MODE_TDSCDMA_ONLY(13),
    NETWORK_MODE_TDSCDMA_WCDMA(14),
    NETWORK_MODE_LTE_TDSCDMA(15),
    NETWORK_MODE_TDSCDMA_GSM(16),
    NETWORK_MODE_LTE_TDSCDMA_GSM(17),
    NETWORK_MODE_TDSCDMA_GSM_WCDMA(18),
    NETWORK_MODE_LTE_TDSCDMA_WCDMA(19),
    NETWORK_MODE_LTE_TDSCDMA_GSM_WCDMA(20),
    NETWORK_MODE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(21),
    NETWORK_MODE_LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(22),
    NETWORK_MODE_NR_ONLY(23),
    NETWORK_MODE_NR_LTE(24),
    NETWORK_MODE_NR_LTE_CDMA_EVDO(25),
    NETWORK_MODE_NR_LTE_GSM_WCDMA(26),
    NETWORK_MODE_NR_LTE_CDMA_EVDO_GSM_WCDMA(27),
    NETWORK_MODE_NR_LTE_WCDMA(28),
    NETWORK_MODE_NR_LTE_TDSCDMA(29),
    NETWORK_MODE_NR_LTE_TDSCDMA_GSM(30),
    NETWORK_MODE_NR_LTE_TDSCDMA_WCDMA(31),
    NETWORK_MODE_NR_LTE_TDSCDMA_GSM_WCDMA(32),
    NETWORK_MODE_NR_LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(33),
    UNKNOWN(-1),
    NOT_PERFORMED(-16384),
    ERROR(-32768);

    private final int value;

    PreferredNetworkMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static PreferredNetworkMode fromCode(int mode) {
        for (PreferredNetworkMode m : values()) {
            if (m.value == mode) {
                return m;
            }
        }
        return UNKNOWN;
    }
}
