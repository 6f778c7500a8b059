package app.telemetry;

/**
 * The app standby bucket as the SDK records it. 0 to 2 are the shared unknown, not performed and
 * error codes; the others follow Android's buckets from the most to the least active.
 */
public enum StandbyBucket {
    UNKNOWN(0),
    NOT_PERFORMED(1),
    ERROR(2),
    EXEMPTED(3),
    ACTIVE(4),
    WORKING_SET(5),
    FREQUENT(6),
    RARE(7),
    RESTRICTED(8),
    NEVER(9);

    private final int value;

    StandbyBucket(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
