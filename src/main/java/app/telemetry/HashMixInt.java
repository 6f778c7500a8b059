package app.telemetry;

/**
 * One step of a 31-based hash over an int field: adds the field, then multiplies.
 */
public final class HashMixInt {
    private HashMixInt() {
    }

    public static int mix(int value, int result, int multiplier) {
        return (result + value) * multiplier;
    }

}
