package network;

import android.telephony.TelephonyManager;

/**
 * Sorts a TelephonyManager network type into the generation classes the per-generation settings
 * are kept for.
 */
public final class NetworkClassifier {
    public enum Generation {
        UNKNOWN, TWO_G, TWO_G_P, THREE_G, THREE_G_P, FOUR_G, FIVE_G
    }

    private NetworkClassifier() {
    }

    public static Generation classify(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return Generation.TWO_G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return Generation.TWO_G_P;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return Generation.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Generation.THREE_G_P;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return Generation.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Generation.FIVE_G;
            default:
                return Generation.UNKNOWN;
        }
    }
}
