package app.telemetry;

import android.telephony.TelephonyDisplayInfo;

/**
 * The display override network type (LTE CA, LTE advanced pro, NR NSA, NR NSA mmWave, NR advanced)
 * as a fixed code.
 */
public enum SubscriptionStatus {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    NONE(2),
    LTE_CA(3),
    LTE_ADVANCED_PRO(4),
    NR_NSA(5),
    NR_NSA_MMWAVE(6),
    NR_ADVANCED(7);

    private final int value;

    SubscriptionStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    @SuppressWarnings("deprecation")
    public static SubscriptionStatus fromOverrideNetworkType(int type) {
        switch (type) {
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE:
                return NONE;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA:
                return LTE_CA;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO:
                return LTE_ADVANCED_PRO;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA:
                return NR_NSA;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE:
                return NR_NSA_MMWAVE;
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED:
                return NR_ADVANCED;
            default:
                return UNKNOWN;
        }
    }
}
