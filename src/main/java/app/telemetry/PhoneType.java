package app.telemetry;

/**
 * The device's phone type (TelephonyManager.getPhoneType), as a fixed code.
 */
public enum PhoneType {
    UNKNOWN(0),
    ERROR(2),
    PHONE_TYPE_NONE(3),
    PHONE_TYPE_GSM(4),
    PHONE_TYPE_CDMA(5),
    PHONE_TYPE_SIP(6);

    private final int value;

    PhoneType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
