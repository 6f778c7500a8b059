/*
 * Enumerates Wi-Fi security results, each with a fixed integer code from 0 to 16 that getValue
 * returns. Codes 0 to 2 stand for unknown, not performed and error states rather than a security
 * type.
 */
package app.telemetry;

public enum WifiSecurityType {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    SECURITY_TYPE_UNKNOWN(3),
    SECURITY_TYPE_OPEN(4),
    SECURITY_TYPE_WEP(5),
    SECURITY_TYPE_PSK(6),
    SECURITY_TYPE_EAP(7),
    SECURITY_TYPE_SAE(8),
    SECURITY_TYPE_OWE(9),
    SECURITY_TYPE_WAPI_PSK(10),
    SECURITY_TYPE_WAPI_CERT(11),
    SECURITY_TYPE_EAP_WPA3_ENTERPRISE(12),
    SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT(13),
    SECURITY_TYPE_PASSPOINT_R1_R2(14),
    SECURITY_TYPE_PASSPOINT_R3(15),
    SECURITY_TYPE_OSEN(16);

    private final int value;

    WifiSecurityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
