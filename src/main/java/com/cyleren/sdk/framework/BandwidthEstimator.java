package com.cyleren.sdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.util.Clock;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

import app.telemetry.NrBearerStatus;
import app.telemetry.ConnectionType;
import app.telemetry.Logger;
import app.telemetry.MessageBuilder;
import app.telemetry.NetworkType;
import app.telemetry.ConnectionInformation;
import app.telemetry.SlidingPercentile;
import app.telemetry.NetworkType2;
import app.telemetry.TechnologyGroup;

/**
 * All estimator state is static, so every meter instance shares one set of counters, window and
 * estimate.
 */
public final class BandwidthEstimator {
    public static Clock clock;
    public static HashMap<Integer, Long> bitrateByNetworkType;
    public static int networkType;
    public static Boolean lastNsa = false;
    public static SlidingPercentile slidingPercentile;
    /**
     * Fallback window weight, replaced by the player library default when loadDefaults() can read
     * it.
     */
    public static int slidingWindowMaxWeight = 2000;
    /**
     * Fallback initial estimate in bits per second, replaced by the library default when
     * available.
     */
    public static long initialBitrateEstimate = 10000000;
    public static long transferStartTime = 0;
    public static long bytesTransferred = 0;
    public static int activeTransfers = 0;
    public static long sampleDuration = 0;
    public static long sampleBytes = 0;
    public static long bitrateEstimate = 0;
    public static long lastBitrate = 0;
    public static boolean forceUpdate = false;

    public static TechnologyGroup[] lastCellularGeneration;
    public static int lastFrequencyRange = NrBearerStatus.NOT_PERFORMED.getValue();
    public static TypeChangeListener typeListener = null;


    public static int setNetworkType(int networkType) {
        BandwidthEstimator.networkType = networkType;
        return networkType;
    }

    public static long setBitrateEstimate(long bitrateEstimate) {
        BandwidthEstimator.bitrateEstimate = bitrateEstimate;
        return bitrateEstimate;
    }

    public static Clock setClock(Clock clock) {
        BandwidthEstimator.clock = clock;
        return clock;
    }

    public static HashMap setBitrateByNetworkType(HashMap hashmap) {
        bitrateByNetworkType = hashmap;
        return hashmap;
    }

    public static SlidingPercentile getSlidingPercentile() {
        return slidingPercentile;
    }

    public static SlidingPercentile setSlidingPercentile(SlidingPercentile slidingPercentile) {
        BandwidthEstimator.slidingPercentile = slidingPercentile;
        return slidingPercentile;
    }

    public static boolean setForceUpdate(boolean forceUpdate) {
        BandwidthEstimator.forceUpdate = forceUpdate;
        return forceUpdate;
    }

    public static void resetSampleBytes() {
        sampleBytes = 0L;
    }

    public static void resetLastBitrate() {
        lastBitrate = 0L;
    }

    public static int getNetworkType() {
        return networkType;
    }

    public static void resetActiveTransfers() {
        activeTransfers = 0;
    }

    public static void resetBytesTransferred() {
        bytesTransferred = 0L;
    }

    public static void resetTransferStartTime() {
        transferStartTime = 0L;
    }

    public static void resetSampleDuration() {
        sampleDuration = 0L;
    }

    public interface TypeChangeListener {

        void onNetworkTypeChanged(NetworkType cellInfoClass, int nrConnection, boolean isNsa);
    }

    public static final class SlidingBandwidthMeter implements BandwidthMeter, TransferListener, Serializable {
        public static BandwidthMeter.EventListener.EventDispatcher listeners;

        public SlidingBandwidthMeter(Map<Integer, Long> bitrateByNetworkType, int maxWeight, Clock clock, boolean forceUpdate) {
            // Copies the map so later edits to the caller's map do not change per-network
            // estimates.
            BandwidthEstimator.setBitrateByNetworkType(new HashMap(bitrateByNetworkType));
            listeners = new BandwidthMeter.EventListener.EventDispatcher();
            BandwidthEstimator.setSlidingPercentile(new SlidingPercentile(maxWeight));
            BandwidthEstimator.setClock(clock);
            BandwidthEstimator.setForceUpdate(forceUpdate);

            // A one-element array so the change handler can update the last generation in place.
            lastCellularGeneration = new TechnologyGroup[]{TechnologyGroup.fromRadioTechnology(SdkState.getNetworkMode())};
            lastNsa = ConnectionInformation.createTelephonyHolder(SdkState.getAppContext()).isNrConnected();
            BandwidthEstimator.setNetworkType(resolveNetworkType(SdkState.getNetworkClass(), SdkState.getNetworkMode()));
            // Seeds the estimate from the per-network map before any transfer has been sampled.
            BandwidthEstimator.setBitrateEstimate(getBitrateForNetworkType(BandwidthEstimator.getNetworkType()));
            registerNetworkListener();
        }


        /**
         * The same meter, whose bandwidth samples also go to listener on the context's main
         * thread.
         */
        public SlidingBandwidthMeter(Context context, Map<Integer, Long> bitrateByNetworkType, int maxWeight, Clock clock, boolean forceUpdate, BandwidthMeter.EventListener listener) {
            this(bitrateByNetworkType, maxWeight, clock, forceUpdate);
            if (listener != null) {
                addEventListener(new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper()), listener);
            }
        }

        @Override
        public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
            listeners.addListener(eventHandler, eventListener);
        }

        @Override
        public long getBitrateEstimate() {
            return bitrateEstimate;
        }

        @Override
        public long getTimeToFirstByteEstimateUs() {
            return BandwidthMeter.super.getTimeToFirstByteEstimateUs();
        }

        @Override
        public TransferListener getTransferListener() {
            return this;
        }

        @Override
        public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
            // Bytes are summed across all active transfers until the next transfer end takes a
            // sample.
            BandwidthEstimator.bytesTransferred += bytesTransferred;
        }

        @Override
        public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            // Ends without a matching start are ignored so the counter never goes negative.
            if (activeTransfers > 0) {
                long nowMs = clock.elapsedRealtime();
                long timeInNets = nowMs - transferStartTime;
                // Elapsed time is truncated to int; a span above about 24 days would overflow.
                int sampleTimeMs = (int) timeInNets;
                sampleDuration += (long) sampleTimeMs;
                sampleBytes += bytesTransferred;

                // Zero-length spans add no sample and no notification, avoiding division by zero.
                if (sampleTimeMs > 0) {
                    // Bytes times 8000 over milliseconds gives bits per second, e.g. 125000 bytes
                    // in 100 ms is 10,000,000.
                    float bitsLast = (float) bytesTransferred * 8000 / sampleTimeMs;
                    float bpsFloat = bitsLast;
                    SlidingPercentile percentileInstance = slidingPercentile;
                    // Weight grows with the square root of bytes, e.g. 10000 bytes weighs 100, so
                    // large transfers count more without dominating.
                    int sampleWeight = (int) Math.sqrt(bytesTransferred);
                    // Eviction removes the oldest sample, so the list must be in insertion order
                    // first.
                    if (percentileInstance.currentSortOrder != 1) {
                        Collections.sort(percentileInstance.samples, SlidingPercentile.INDEX_COMPARATOR);
                        percentileInstance.currentSortOrder = 1;
                    }

                    SlidingPercentile.Sample newSample;
                    if (percentileInstance.recycledSampleCount > 0) {
                        newSample = percentileInstance.recycledSamples[--percentileInstance.recycledSampleCount];

                    } else {
                        newSample = new SlidingPercentile.Sample();
                    }

                    newSample.index = percentileInstance.nextSampleIndex++;

                    newSample.weight = sampleWeight;

                    newSample.value = bpsFloat;

                    percentileInstance.samples.add(newSample);
                    percentileInstance.totalWeight += sampleWeight;

                    // Evicts oldest samples until total weight fits; a partly excess oldest sample
                    // is trimmed instead of removed.
                    while (percentileInstance.totalWeight > percentileInstance.maxWeight) {
                        int excess = percentileInstance.totalWeight - percentileInstance.maxWeight;
                        SlidingPercentile.Sample oldestSample = percentileInstance.samples.get(0);
                        if (oldestSample.weight <= excess) {
                            percentileInstance.totalWeight -= oldestSample.weight;
                            percentileInstance.samples.remove(0);
                            // At most five removed samples are kept for reuse to limit allocation.
                            if (percentileInstance.recycledSampleCount < 5) {
                                SlidingPercentile.Sample[] recycledSamples = percentileInstance.recycledSamples;
                                int freeIndex = percentileInstance.recycledSampleCount;

                                percentileInstance.recycledSampleCount = freeIndex + 1;
                                recycledSamples[freeIndex] = oldestSample;
                            }

                        } else {
                            oldestSample.weight -= excess;
                            percentileInstance.totalWeight -= excess;
                        }
                    }

                    // The estimate is refreshed only after 2000 ms or 512 KiB have been sampled in
                    // total.
                    if (sampleDuration >= 2000 || sampleBytes >= 524288) {
                        SlidingPercentile percentilePercentage = slidingPercentile;
                        if (percentilePercentage.currentSortOrder != 0) {
                            Collections.sort(percentilePercentage.samples, SlidingPercentile.VALUE_COMPARATOR);

                            percentilePercentage.currentSortOrder = 0;
                        }
                        // Walks value-sorted samples to the weighted median, the first where
                        // accumulated weight reaches half the total.
                        float value = 0.5F * (float) percentilePercentage.totalWeight;
                        int index = 0;
                        int accumulatedWeight = 0;
                        while (true) {
                            if (index < percentilePercentage.samples.size()) {
                                SlidingPercentile.Sample sample = percentilePercentage.samples.get(index);
                                accumulatedWeight += sample.weight;
                                if (accumulatedWeight >= value) {
                                    value = sample.value;
                                    break;
                                }
                                index++;
                            } else {
                                if (percentilePercentage.samples.isEmpty()) {
                                    // An empty window yields NaN, which the long cast turns into
                                    // an estimate of 0.
                                    value = (float) Float.NaN;
                                } else {
                                    ArrayList<SlidingPercentile.Sample> samples = percentilePercentage.samples;
                                    value = (float) samples.get(samples.size() - 1).value;
                                }

                                break;
                            }
                        }
                        bitrateEstimate = (long) value;

                    }
                    // Listeners are told on every non-empty sample even when the estimate was not
                    // refreshed.
                    notifyBitrateChanged(sampleTimeMs, bytesTransferred, bitrateEstimate);
                    // The next sample is measured from this transfer end, not from the next start.
                    transferStartTime = nowMs;
                    bytesTransferred = 0;
                }
                activeTransfers--;

            }
        }

        @Override
        public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        }

        @Override
        public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            // Only the first of overlapping transfers sets the start time, so concurrent transfers
            // share one span.
            if (activeTransfers == 0) {
                transferStartTime = clock.elapsedRealtime();
            }
            activeTransfers++;
        }

        @Override
        public void removeEventListener(BandwidthMeter.EventListener eventListener) {
            listeners.removeListener(eventListener);
        }


        public static final class EstimatorConfig {
            public int maxWeight;
            public HashMap bitrateOverrides;
            public Clock clock;
            public boolean enabled;

            /**
             * Building a config resets all shared estimator state and discards the current window.
             */
            public EstimatorConfig() {
                loadDefaults();
                bitrateOverrides = new HashMap();
                maxWeight = slidingWindowMaxWeight;
                clock = Clock.DEFAULT;
                enabled = true;
                resetActiveTransfers();
                resetBytesTransferred();
                resetTransferStartTime();
                setNetworkType(NetworkType2.UNKNOWN.getValue());
                bitrateOverrides.clear();
                resetSampleDuration();
                resetSampleBytes();
                setBitrateEstimate(0);
                resetLastBitrate();
                if (getSlidingPercentile() != null) {
                    getSlidingPercentile().reset();
                }
                setSlidingPercentile(null);
            }


            public final EstimatorConfig withBitrate(int networkType, long bitrateValue) {
                bitrateOverrides.put(networkType, bitrateValue);
                return this;
            }

            /**
             * Reads the library defaults by reflection; any failure keeps the current static
             * value.
             */
            public final void loadDefaults() {
                int maxWeightNonFinal;
                try {
                    int defaultWeight = slidingWindowMaxWeight;
                    ImmutableList<Long> initialEstimates = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_WIFI;
                    Field f = DefaultBandwidthMeter.class.getField("DEFAULT_SLIDING_WINDOW_MAX_WEIGHT");
                    maxWeightNonFinal = (int) f.get(DefaultBandwidthMeter.class);

                } catch (Exception e) {
                    Logger.warn(BandwidthEstimator.class.getName(),
                            MessageBuilder.start("Error getDefaultSlidingWindowMaxWeight ").append(e.getMessage()).toString());
                    maxWeightNonFinal = slidingWindowMaxWeight;
                }
                slidingWindowMaxWeight = maxWeightNonFinal;

                long bitrateEstimateNonFinal;
                try {
                    ImmutableList<Long> initialEstimates = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_WIFI;
                    Field f = DefaultBandwidthMeter.class.getField("DEFAULT_INITIAL_BITRATE_ESTIMATE");
                    Object v = f.get(DefaultBandwidthMeter.class);
                    bitrateEstimateNonFinal = (Long) v;

                } catch (Exception e) {
                    Logger.warn(BandwidthEstimator.class.getName(),
                            MessageBuilder.start("Error getDefaultInitialBitrateEstimate ").append(e.getMessage()).toString());
                    bitrateEstimateNonFinal = initialBitrateEstimate;

                }

                initialBitrateEstimate = bitrateEstimateNonFinal;


            }
        }

        public final long getBitrateForNetworkType(int networkType) {
            Long storedBitrate = bitrateByNetworkType.get(networkType);
            // Falls back to the initial estimate for network types without an entry.
            return storedBitrate == null ? initialBitrateEstimate : storedBitrate;
        }


        public final void notifyBitrateChanged(int sampleTimeMs, long bytesTransferredNonFinal, long bitrateEstimateNonFinal) {
            // Skips a notification that carries no data and no change in estimate.
            if (sampleTimeMs == 0 && bytesTransferredNonFinal == 0 && bitrateEstimateNonFinal == lastBitrate) {
                return;
            }
            lastBitrate = bitrateEstimateNonFinal;
            listeners.bandwidthSample(sampleTimeMs, bytesTransferredNonFinal, bitrateEstimateNonFinal);
        }

        public final void registerNetworkListener() {
            // Only stores the handler in the static field; changes arrive when another component
            // calls it.
            typeListener = this::handleNetworkChange;
        }

        public static int mapNetworkType(TechnologyGroup generation, boolean isNsa, int frequencyRange) {
            int result;

            if (generation == TechnologyGroup._2G) {
                result = NetworkType2.TYPE_2G.getValue();

            } else if (generation == TechnologyGroup._3G) {
                result = NetworkType2.TYPE_3G.getValue();

            } else if (generation == TechnologyGroup._4G && isNsa) {
                result = NetworkType2.TYPE_5G_NSA.getValue();

            } else if (generation == TechnologyGroup._4G) {
                result = NetworkType2.TYPE_4G.getValue();

            } else if (generation == TechnologyGroup._5G && frequencyRange == NrBearerStatus.FREQUENCY_RANGE_2.getValue()) {
                result = NetworkType2.TYPE_5G_MMWAVE.getValue();

            } else if (generation == TechnologyGroup._5G) {
                result = NetworkType2.TYPE_5G_SA.getValue();

            } else {
                result = NetworkType2.UNKNOWN.getValue();
            }
            return result;
        }

        public final int resolveNetworkType(ConnectionType connectionClass, NetworkType cellInfoClass) {
            // WiFi wins over cellular details; non-WiFi, non-mobile connections are unknown.
            if (connectionClass == ConnectionType.WIFI || connectionClass == ConnectionType.WIFI_ROAMING) {
                return NetworkType2.TYPE_WIFI.getValue();
            }

            if (connectionClass == ConnectionType.MOBILE || connectionClass == ConnectionType.MOBILE_ROAMING) {
                TechnologyGroup generation = TechnologyGroup.fromRadioTechnology(cellInfoClass);
                boolean isNsa = ConnectionInformation.createTelephonyHolder(SdkState.appContext).isNrConnected();
                int freqBand = SdkState.frequencyRange;
                return mapNetworkType(generation, isNsa, freqBand);
            }
            return NetworkType2.UNKNOWN.getValue();
        }

        private void handleNetworkChange(NetworkType cellInfoClass, int nrConnection, boolean isNsa) {
            // Only mobile changes matter here; WiFi and unknown generations leave the stored state
            // untouched.
            if (!ConnectionInformation.isOnMobileNetwork(SdkState.appContext)) return;

            TechnologyGroup currentGen = TechnologyGroup.fromRadioTechnology(cellInfoClass);
            if (currentGen == TechnologyGroup.UNKNOWN) return;

            boolean generationChanged = lastCellularGeneration[0] != currentGen;
            // NSA state counts only on 4G and frequency range only on 5G, so unrelated flips are
            // ignored.
            boolean nsaChanged = (currentGen == TechnologyGroup._4G) &&
                    lastNsa.booleanValue() != isNsa;
            boolean freqChanged = (currentGen == TechnologyGroup._5G) &&
                    (lastFrequencyRange != nrConnection);

            if (!generationChanged && !nsaChanged && !freqChanged) return;

            int newType = mapNetworkType(currentGen, isNsa, nrConnection);

            synchronized (SlidingBandwidthMeter.this) {
                int unknown = NetworkType2.UNKNOWN.getValue();
                // Effectively true only for a known type when forceUpdate is set; otherwise no
                // reset happens.
                if (newType != unknown && (newType == unknown || forceUpdate)) {
                    Long bw = bitrateByNetworkType.get(newType);
                    bitrateEstimate = (bw != null) ? bw : initialBitrateEstimate;

                    long currentTime = clock.elapsedRealtime();

                    // Reports the partial span of an in-flight transfer so those bytes are not
                    // lost.
                    int age = activeTransfers > 0
                            ? (int) (currentTime - transferStartTime)
                            : 0;

                    notifyBitrateChanged(age, bytesTransferred, bitrateEstimate);

                    transferStartTime = currentTime;
                    bytesTransferred = 0;
                    sampleBytes = 0;
                    sampleDuration = 0;
                    // 清空滑动百分位样本
                    SlidingPercentile percentile = slidingPercentile;
                    // Clears the window so samples from the previous network do not bias the new
                    // estimate.
                    percentile.samples.clear();
                    percentile.currentSortOrder = -1;
                    percentile.nextSampleIndex = 0;
                    percentile.totalWeight = 0;
                }
            }


            // Last-seen values are updated even when no reset happened, so the next change
            // compares against this one.
            lastCellularGeneration[0] = currentGen;
            lastNsa = isNsa;
            lastFrequencyRange = nrConnection;
        }

    }
}
