/*
 * Mutable holder for signal-test settings: per-network-class thresholds, packet, sample, segment
 * and window counts, timing values, and lists of request specs. Nothing is validated or given
 * defaults beyond Java's zero and null, so unset fields read as 0 or null. getThresholdForType
 * classifies a raw network type through NetworkClassifier and returns the matching threshold. The
 * other getters return fields directly.
 */
package app.telemetry;

import java.util.List;

import com.cyleren.sdk.framework.TestResult.Range;
import network.NetworkClassifier;

public final class ModemSignalConfig {
    public long bitrateHint;
    public int defaultThreshold;
    public long durationMs;
    public int fourGThreshold;
    public int maxPacketCount;
    public int minPacketCount;
    public List<RequestSpec> packetsSent;
    public int packetSizeBytes;
    public int packetIntervalMs;
    public List<RequestSpec> sampleList;
    public int sampleCount;
    public int sampleMin;
    public int sampleMax;
    public List<RequestSpec> segmentList;
    public int segmentCount;
    public int sessionCount;
    public int bufferSize;
    public int bufferCount;
    public int threeGThreshold;
    public int threeGPlusThreshold;
    public int twoGPlusThreshold;
    public int twoGThreshold;
    public int windowStart;
    public int windowEnd;
    public int sampleTotal;
    public int windowSize;
    public int sampleIntervalMs;
    public long timestamp;
    public int sampleRateHz;
    public Range timeRange;

    public final Range getTimeRange() {
        return timeRange;
    }

    /**
     * Five network classes have their own threshold, and any other class gets defaultThreshold.
     * For example, with twoGThreshold at 10, a type classified as TWO_G returns 10.
     */
    public final int getThresholdForType(int networkType) {
        return switch (NetworkClassifier.classify(networkType)) {
            case TWO_G -> twoGThreshold;
            case TWO_G_P -> twoGPlusThreshold;
            case THREE_G -> threeGThreshold;
            case THREE_G_P -> threeGPlusThreshold;
            case FOUR_G -> fourGThreshold;
            default -> defaultThreshold;
        };
    }

    public final long getBitrateHint() {
        return bitrateHint;
    }

    public final int getSampleCount() {
        return sampleCount;
    }

    public final long getDurationMs() {
        return durationMs;
    }

    public final List<RequestSpec> getSampleList() {
        return sampleList;
    }

    public final int getWindowSize() {
        return windowSize;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final List<RequestSpec> getPacketsSent() {
        return packetsSent;
    }

    public final List<RequestSpec> getSegmentList() {
        return segmentList;
    }
}
