package app.telemetry;

/**
 * The two placeholder texts an identifier carries when it was not read: sentinelA where the read
 * failed, sentinelB where it was not performed.
 */
public final class Constants2 {
    public static final String sentinelA = "-32768";
    public static final String sentinelB = "-16384";

    private Constants2() {
    }
}
