package app.telemetry;

/**
 * Where the network and telephony listeners of a measurement report what they see: an event name,
 * its attributes and the time it was seen.
 */
public interface NetworkStateSource3 {
    void report(String name, TraceEvent.Attribute[] attributes, long time);

    /** The time to stamp an event seen now. */
    long getTimestamp();
}
