/*
 * Pairs a MediaPayload with a long weight, both public and mutable after construction.
 */
package app.telemetry;

public final class TimedValue {
    public MediaPayload value;
    public long weight;

    public TimedValue(MediaPayload mediaPayload, long weight) {
        this.value = mediaPayload;
        this.weight = weight;
    }
}
