/*
 * Groups radio network types into coarse technology classes, each carrying a fixed integer id;
 * fromRadioTechnology maps a NetworkType to a group and fromId maps an id back to its constant.
 */
package app.telemetry;

public enum TechnologyGroup {
    UNKNOWN(0),
    CDMA(1),
    TD_SCDMA(2),
    _2G(3),
    _3G(4),
    _4G(5),
    _5G(6),
    NOT_PERFORMED(7);
    private final int id;

    TechnologyGroup(int typeId) {
        this.id = typeId;
    }

    /**
     * Linear search over all constants; any id without a match, such as 9 or -1, yields UNKNOWN
     * rather than an error.
     */
    public static TechnologyGroup fromId(int typeId) {
        for (TechnologyGroup tech : values()) {
            if(tech.id == typeId) {
                return tech;
            }
        }
        return UNKNOWN;
    }

    /**
     * IWLAN counts as 4G here, and NetworkType values not listed fall to UNKNOWN; a null argument
     * throws NullPointerException from the switch.
     */
    public static TechnologyGroup fromRadioTechnology(NetworkType tech) {
        switch (tech) {
            case LTE:
            case LTE_CA:
            case IWLAN:
                return _4G;
            case NR_5G:
            case FIVEG_LTE:
            case FIVEG_UNKNOWN:
                return _5G;
            case CDMA:
            case XRTT:
            case EVDO0:
            case EVDOA:
            case EVDOB:
            case EHRPD:
                return CDMA;
            case TD_SCDMA:
                return TD_SCDMA;
            case UMTS:
            case HSDPA:
            case HSUPA:
            case HSPA:
            case HSPAP:
                return _3G;
            case GPRS:
            case GSM:
            case EDGE:
            case IDEN:
                return _2G;
            default:
                return UNKNOWN;
        }
    }

    public final int getId() {
        return this.id;
    }
}
