package app.telemetry;

/**
 * Converts a double to a string; implementations choose the format.
 */
public interface DoubleFormatter {
    String format(double value);
}
