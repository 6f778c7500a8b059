package app.telemetry;

/**
 * Told by SamplePoller of the first sample and of each sample that differs from the last reported.
 */
public interface SampleListener {
    void onInitial(IntPair sample);

    void onSample(IntPair sample);
}
