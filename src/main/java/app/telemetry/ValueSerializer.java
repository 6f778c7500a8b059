package app.telemetry;

/**
 * Turns the converted form of a value back into the first.
 */
public interface ValueSerializer<In, Out> {
    In convertBack(Out out);
}
