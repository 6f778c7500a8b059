package app.telemetry;

/**
 * NR (5G) state of the serving cell. NONE to CONNECTED carry the platform's codes 0-3, so a code
 * read from the platform maps through fromCode; any other code is UNKNOWN.
 */
public enum NrState {
    NONE(0),
    RESTRICTED(1),
    NOT_RESTRICTED(2),
    CONNECTED(3),
    UNKNOWN(4),
    NOT_PERFORMED(5),
    ERROR(6);

    private final int value;

    NrState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static NrState fromCode(int code) {
        for (NrState state : values()) {
            if (state.value == code) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
