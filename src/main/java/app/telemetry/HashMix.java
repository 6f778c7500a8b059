package app.telemetry;

/**
 * One step of a 31-based hash over a long field: adds the field's hash, then multiplies.
 */
public final class HashMix {
    private HashMix() {
    }

    public static int mix(long value, int result, int multiplier) {
        return (result + Long.hashCode(value)) * multiplier;
    }

}
