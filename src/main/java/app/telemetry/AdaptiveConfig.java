/*
 * Holds twenty-one adaptive playback settings as one immutable, serializable value: millisecond
 * durations, a bandwidth fraction and override, initial bitrate estimates (a general one plus one
 * per network type), live offsets and playback-speed bounds, and a screen-resolution flag. The
 * constructor stores its arguments unchanged, and every field is public and final, so the values
 * are fixed once built. equals, hashCode and toString each cover all twenty-one fields, so two
 * instances built from the same arguments compare equal, hash the same and print the same text.
 */
package app.telemetry;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the runtime derives one from the class structure, so adding,
 * removing or retyping a field changes it and forms serialized before the change no longer read
 * back.
 */
public final class AdaptiveConfig implements Serializable {
    public final int bandwidthOverride;
    public final float bandwidthFraction;
    public final long initialBitrateEstimate;
    public final long initialBitrateEstimate2G;
    public final long initialBitrateEstimate3G;
    public final long initialBitrateEstimate5G;
    public final long initialBitrateEstimate5GMmWave;
    public final long initialBitrateEstimate5GNsa;
    public final long initialBitrateEstimate5GSa;
    public final long initialBitrateEstimateLte;
    public final long initialBitrateEstimateWifi;
    public final boolean ignoreDeviceScreenResolution;
    public final long liveMaxOffsetMs;
    public final float liveMaxPlaybackSpeed;
    public final long liveMinOffsetMs;
    public final float liveMinPlaybackSpeed;
    public final long liveTargetOffsetMs;
    public final int maxDurationForQualityDecreaseMs;
    public final int minDurationForQualityIncreaseMs;
    public final int minDurationToRetainAfterDiscardMs;
    public final int slidingWindowMaxWeight;

    /**
     * Assigns each argument to the field of the same name with no range or consistency checks, so
     * a liveMinOffsetMs above liveMaxOffsetMs, for example, is kept as given. The parameter order
     * differs from the field declaration order, and twelve of the arguments are longs, so swapped
     * positional arguments compile without complaint.
     */
    public AdaptiveConfig(int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction, long initialBitrateEstimate, int slidingWindowMaxWeight, int bandwidthOverride, long initialBitrateEstimateWifi, long initialBitrateEstimate2G, long initialBitrateEstimate3G, long initialBitrateEstimateLte, long initialBitrateEstimate5G, long initialBitrateEstimate5GNsa, long initialBitrateEstimate5GSa, long initialBitrateEstimate5GMmWave, long liveTargetOffsetMs, long liveMinOffsetMs, long liveMaxOffsetMs, boolean ignoreDeviceScreenResolution, float liveMinPlaybackSpeed, float liveMaxPlaybackSpeed) {
        this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
        this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
        this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
        this.bandwidthFraction = bandwidthFraction;
        this.initialBitrateEstimate = initialBitrateEstimate;
        this.slidingWindowMaxWeight = slidingWindowMaxWeight;
        this.bandwidthOverride = bandwidthOverride;
        this.initialBitrateEstimateWifi = initialBitrateEstimateWifi;
        this.initialBitrateEstimate2G = initialBitrateEstimate2G;
        this.initialBitrateEstimate3G = initialBitrateEstimate3G;
        this.initialBitrateEstimateLte = initialBitrateEstimateLte;
        this.initialBitrateEstimate5G = initialBitrateEstimate5G;
        this.initialBitrateEstimate5GNsa = initialBitrateEstimate5GNsa;
        this.initialBitrateEstimate5GSa = initialBitrateEstimate5GSa;
        this.initialBitrateEstimate5GMmWave = initialBitrateEstimate5GMmWave;
        this.liveTargetOffsetMs = liveTargetOffsetMs;
        this.liveMinOffsetMs = liveMinOffsetMs;
        this.liveMaxOffsetMs = liveMaxOffsetMs;
        this.ignoreDeviceScreenResolution = ignoreDeviceScreenResolution;
        this.liveMinPlaybackSpeed = liveMinPlaybackSpeed;
        this.liveMaxPlaybackSpeed = liveMaxPlaybackSpeed;
    }

    /**
     * Returns the same value as the public bandwidthOverride field.
     */
    public final int getBandwidthOverride() {
        return this.bandwidthOverride;
    }

    @Override
    public final boolean equals(Object obj) {
        // The identity check returns early; the instanceof test below also yields false for null,
        // so equals(null) is false.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdaptiveConfig)) {
            return false;
        }
        AdaptiveConfig adaptiveConfig = (AdaptiveConfig) obj;
        // Float fields go through Float.compare rather than ==, so two NaN values count as equal
        // and 0.0f and -0.0f count as different; this matches floatToIntBits in hashCode, keeping
        // equal objects on equal hashes. Any field added to this chain must also be added to
        // hashCode and toString.
        if (this.minDurationForQualityIncreaseMs != adaptiveConfig.minDurationForQualityIncreaseMs || this.maxDurationForQualityDecreaseMs != adaptiveConfig.maxDurationForQualityDecreaseMs || this.minDurationToRetainAfterDiscardMs != adaptiveConfig.minDurationToRetainAfterDiscardMs || Float.compare(this.bandwidthFraction, adaptiveConfig.bandwidthFraction) != 0 || this.initialBitrateEstimate != adaptiveConfig.initialBitrateEstimate || this.slidingWindowMaxWeight != adaptiveConfig.slidingWindowMaxWeight || this.bandwidthOverride != adaptiveConfig.bandwidthOverride || this.initialBitrateEstimateWifi != adaptiveConfig.initialBitrateEstimateWifi || this.initialBitrateEstimate2G != adaptiveConfig.initialBitrateEstimate2G || this.initialBitrateEstimate3G != adaptiveConfig.initialBitrateEstimate3G || this.initialBitrateEstimateLte != adaptiveConfig.initialBitrateEstimateLte || this.initialBitrateEstimate5G != adaptiveConfig.initialBitrateEstimate5G || this.initialBitrateEstimate5GNsa != adaptiveConfig.initialBitrateEstimate5GNsa || this.initialBitrateEstimate5GSa != adaptiveConfig.initialBitrateEstimate5GSa || this.initialBitrateEstimate5GMmWave != adaptiveConfig.initialBitrateEstimate5GMmWave || this.liveTargetOffsetMs != adaptiveConfig.liveTargetOffsetMs || this.liveMinOffsetMs != adaptiveConfig.liveMinOffsetMs || this.liveMaxOffsetMs != adaptiveConfig.liveMaxOffsetMs || this.ignoreDeviceScreenResolution != adaptiveConfig.ignoreDeviceScreenResolution || Float.compare(this.liveMinPlaybackSpeed, adaptiveConfig.liveMinPlaybackSpeed) != 0 || Float.compare(this.liveMaxPlaybackSpeed, adaptiveConfig.liveMaxPlaybackSpeed) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is built in the constructor's parameter order, starting from the first int
        // field times 31, and int multiplication wraps on overflow rather than failing. For
        // example, a minDurationForQualityIncreaseMs of 10000 starts the value at 310000.
        int hash = this.minDurationForQualityIncreaseMs * 31;
        // The int and long fields are folded in by HashMixInt.mix and HashMix.mix, each given the
        // field, the running hash and the multiplier 31.
        hash = HashMixInt.mix(this.maxDurationForQualityDecreaseMs, hash, 31);
        hash = HashMixInt.mix(this.minDurationToRetainAfterDiscardMs, hash, 31);
        // Float fields contribute their IEEE bit pattern through floatToIntBits, and the sum is
        // then multiplied by 31 like the others.
        hash = (Float.floatToIntBits(this.bandwidthFraction) + hash) * 31;
        hash = HashMix.mix(this.initialBitrateEstimate, hash, 31);
        hash = HashMixInt.mix(this.slidingWindowMaxWeight, hash, 31);
        hash = HashMixInt.mix(this.bandwidthOverride, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimateWifi, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimate2G, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimate3G, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimateLte, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimate5G, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimate5GNsa, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimate5GSa, hash, 31);
        hash = HashMix.mix(this.initialBitrateEstimate5GMmWave, hash, 31);
        hash = HashMix.mix(this.liveTargetOffsetMs, hash, 31);
        hash = HashMix.mix(this.liveMinOffsetMs, hash, 31);
        hash = HashMix.mix(this.liveMaxOffsetMs, hash, 31);
        // The boolean adds 1 when true and 0 when false before the multiply.
        hash = (hash + (this.ignoreDeviceScreenResolution ? 1 : 0)) * 31;
        hash = (Float.floatToIntBits(this.liveMinPlaybackSpeed) + hash) * 31;
        // The last field is added without a final multiply; for a liveMaxPlaybackSpeed of 1.0f,
        // floatToIntBits gives 1065353216, which is added to the running hash.
        return Float.floatToIntBits(this.liveMaxPlaybackSpeed) + hash;
    }

    @Override
    public final String toString() {
        // Produces one line naming every field in constructor order, such as
        // AdaptiveConfig(minDurationForQualityIncreaseMs=10000, ..., liveMaxPlaybackSpeed=1.0);
        // floats print through Float.toString and the boolean as true or false.
        StringBuilder sb = new StringBuilder("AdaptiveConfig(minDurationForQualityIncreaseMs=");
        sb.append(this.minDurationForQualityIncreaseMs);
        sb.append(", maxDurationForQualityDecreaseMs=");
        sb.append(this.maxDurationForQualityDecreaseMs);
        sb.append(", minDurationToRetainAfterDiscardMs=");
        sb.append(this.minDurationToRetainAfterDiscardMs);
        sb.append(", bandwidthFraction=");
        sb.append(this.bandwidthFraction);
        sb.append(", initialBitrateEstimate=");
        sb.append(this.initialBitrateEstimate);
        sb.append(", slidingWindowMaxWeight=");
        sb.append(this.slidingWindowMaxWeight);
        sb.append(", bandwidthOverride=");
        sb.append(this.bandwidthOverride);
        sb.append(", initialBitrateEstimateWifi=");
        sb.append(this.initialBitrateEstimateWifi);
        sb.append(", initialBitrateEstimate2G=");
        sb.append(this.initialBitrateEstimate2G);
        sb.append(", initialBitrateEstimate3G=");
        sb.append(this.initialBitrateEstimate3G);
        sb.append(", initialBitrateEstimateLte=");
        sb.append(this.initialBitrateEstimateLte);
        sb.append(", initialBitrateEstimate5G=");
        sb.append(this.initialBitrateEstimate5G);
        sb.append(", initialBitrateEstimate5GNsa=");
        sb.append(this.initialBitrateEstimate5GNsa);
        sb.append(", initialBitrateEstimate5GSa=");
        sb.append(this.initialBitrateEstimate5GSa);
        sb.append(", initialBitrateEstimate5GMmWave=");
        sb.append(this.initialBitrateEstimate5GMmWave);
        sb.append(", liveTargetOffsetMs=");
        sb.append(this.liveTargetOffsetMs);
        sb.append(", liveMinOffsetMs=");
        sb.append(this.liveMinOffsetMs);
        sb.append(", liveMaxOffsetMs=");
        sb.append(this.liveMaxOffsetMs);
        sb.append(", ignoreDeviceScreenResolution=");
        sb.append(this.ignoreDeviceScreenResolution);
        sb.append(", liveMinPlaybackSpeed=");
        sb.append(this.liveMinPlaybackSpeed);
        sb.append(", liveMaxPlaybackSpeed=");
        sb.append(this.liveMaxPlaybackSpeed);
        sb.append(')');
        return sb.toString();
    }
}
