/*
 * Defines one shared constant, bufferSize, equal to 2 × 2^20 = 2,097,152.
 */
package app.telemetry;

public interface Limits {
    public static final int bufferSize = ((int) Math.pow(2.0d, 20.0d)) * 2;
}
