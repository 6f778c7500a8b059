/*
 * Combines a double's hash with a base and a multiplier, wrapping on int overflow.
 */
package app.telemetry;

public final class HashUtils {
    public static int combineHash(double value, int base, int multiplier) {
        return (Double.hashCode(value) + base) * multiplier;
    }
}
