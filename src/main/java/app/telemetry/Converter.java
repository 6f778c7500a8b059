package app.telemetry;

/**
 * Turns one form of a value into another.
 */
public interface Converter<In, Out> {
    Out convert(In in);
}
