/*
 * Enumerates radio access technologies, each with a fixed representation number, and converts
 * platform network type codes or stored representation numbers back to constants. fromTypeCode
 * walks explicit comparisons and gates newer codes on the running SDK level. fromRepNumber uses a
 * sparse array built once at class load, and that build also rejects duplicate numbers.
 */
package app.telemetry;

import android.os.Build;
import android.util.SparseArray;

public enum NetworkType {
    UNKNOWN(0),
    GPRS(1),
    EDGE(2),
    UMTS(3),
    CDMA(4),
    EVDO0(5),
    EVDOA(6),
    XRTT(7),
    HSDPA(8),
    HSUPA(9),
    HSPA(10),
    IDEN(11),
    EVDOB(12),
    LTE(13),
    EHRPD(14),
    HSPAP(15),
    GSM(16),
    TD_SCDMA(17),
    IWLAN(18),
    LTE_CA(19),
    NR_5G(20),
    FIVEG_LTE(21),
    FIVEG_UNKNOWN(22);
    
    public static final int NETWORK_TYPE_LTE_CA = 19;
    public static final int NETWORK_TYPE_NR = 20;
    private static final SparseArray<NetworkType> repToEnum;
    /**
     * Used as the key in repToEnum; the values run from 0 to 22 with no gaps.
     */
    private final int repNumber;

    private NetworkType(int repNumber2) {
        this.repNumber = repNumber2;
    }

    public final int getRepNumber() {
        return repNumber;
    }

    public static NetworkType fromTypeCode(int networkType) {
        // Code 19 is matched first and maps to LTE_CA on every SDK level, while 0 and any
        // unmatched code fall through to UNKNOWN.
        if (networkType != 19) {
            if (networkType != UNKNOWN.getRepNumber()) {
                if (networkType == GPRS.getRepNumber()) {
                    return GPRS;
                }
                if (networkType == EDGE.getRepNumber()) {
                    return EDGE;
                }
                if (networkType == UMTS.getRepNumber()) {
                    return UMTS;
                }
                if (networkType == CDMA.getRepNumber()) {
                    return CDMA;
                }
                if (networkType == EVDO0.getRepNumber()) {
                    return EVDO0;
                }
                if (networkType == EVDOA.getRepNumber()) {
                    return EVDOA;
                }
                if (networkType == XRTT.getRepNumber()) {
                    return XRTT;
                }
                if (networkType == HSDPA.getRepNumber()) {
                    return HSDPA;
                }
                if (networkType == HSUPA.getRepNumber()) {
                    return HSUPA;
                }
                if (networkType == HSPA.getRepNumber()) {
                    return HSPA;
                }
                if (networkType == IDEN.getRepNumber()) {
                    return IDEN;
                }
                if (networkType == EVDOB.getRepNumber()) {
                    return EVDOB;
                }
                if (networkType == LTE.getRepNumber()) {
                    return LTE;
                }
                if (networkType == EHRPD.getRepNumber()) {
                    return EHRPD;
                }
                if (networkType == HSPAP.getRepNumber()) {
                    return HSPAP;
                }
                // Codes 16, 17 and 18 map to GSM, TD_SCDMA and IWLAN only at SDK 25 or above, and
                // 20 maps to NR_5G only above SDK 27, so code 20 on SDK 26 gives UNKNOWN. Codes 21
                // and 22 always give UNKNOWN here, so FIVEG_LTE and FIVEG_UNKNOWN come only from
                // fromRepNumber.
                return Build.VERSION.SDK_INT >= 25 ? networkType == GSM.getRepNumber() ? GSM : networkType == TD_SCDMA.getRepNumber() ? TD_SCDMA : networkType == IWLAN.getRepNumber() ? IWLAN : Build.VERSION.SDK_INT > 27 ? networkType == NETWORK_TYPE_NR ? NR_5G : UNKNOWN : UNKNOWN : UNKNOWN;
            }
        } else {
            return LTE_CA;
        }
        return UNKNOWN;
    }

    public static NetworkType fromRepNumber(int repNumber2) {
        // Returns null for numbers with no constant, such as -1 or 23, because SparseArray.get
        // returns null for missing keys.
        return repToEnum.get(repNumber2);
    }

    static {
        NetworkType[] values = values();
        repToEnum = new SparseArray<>(values.length);
        for (NetworkType networkType : values) {
            // A second constant with the same number makes class initialization fail with this
            // message instead of silently overwriting the earlier entry.
            if (repToEnum.get(networkType.getRepNumber()) == null) {
                repToEnum.put(networkType.getRepNumber(), networkType);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Duplicate representation number ");
                sb.append(networkType.getRepNumber());
                sb.append(" for ");
                sb.append(networkType.name());
                sb.append(", already assigned to ");
                SparseArray<NetworkType> sparseArray = repToEnum;
                sb.append(sparseArray.get(networkType.getRepNumber()).name());
                throw new RuntimeException(sb.toString());
            }
        }
    }
}
