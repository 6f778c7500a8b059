package app.telemetry;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Weighted samples in a sliding window; BandwidthEstimator sorts, evicts and reads them in place.
 * currentSortOrder is -1 when unsorted, 0 when sorted by value and 1 when sorted by index.
 */
public final class SlidingPercentile {
    public static final Comparator<Sample> INDEX_COMPARATOR = (a, b) -> a.index - b.index;
    public static final Comparator<Sample> VALUE_COMPARATOR = (a, b) -> Float.compare(a.value, b.value);

    public final int maxWeight;
    public final ArrayList<Sample> samples = new ArrayList<>();
    public final Sample[] recycledSamples = new Sample[5];
    public int currentSortOrder = -1;
    public int nextSampleIndex;
    public int totalWeight;
    public int recycledSampleCount;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void reset() {
        samples.clear();
        currentSortOrder = -1;
        nextSampleIndex = 0;
        totalWeight = 0;
    }

    public static final class Sample {
        public int index;
        public int weight;
        public float value;
    }
}
