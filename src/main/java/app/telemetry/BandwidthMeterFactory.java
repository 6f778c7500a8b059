/*
 * Builds an ExoPlayer BandwidthMeter whose kind depends on a bandwidth override read once from
 * AdaptiveConfig in the constructor, so an existing factory does not see later changes to that
 * override. createBandwidthMeter switches on the stored value. Modes 1 and 2 configure a
 * DefaultBandwidthMeter builder with estimates from the config. Mode 3 builds a custom
 * sliding-window meter, and it is the only mode that receives meterListener.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

public final class BandwidthMeterFactory {
    public final Context context;
    public final AdaptiveConfig config;
    public final LibraryChecker networkCapabilities;
    public final com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener meterListener;
    public final int bandwidthOverride;

    public BandwidthMeterFactory(Context context, AdaptiveConfig config, LibraryChecker networkCapabilities, com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener meterListener) {
        this.context = context;
        this.config = config;
        this.networkCapabilities = networkCapabilities;
        this.meterListener = meterListener;
        this.bandwidthOverride = config.getBandwidthOverride();
    }

    @SuppressLint({"WrongConstant"})
    public final com.google.android.exoplayer2.upstream.BandwidthMeter createBandwidthMeter() {
        MessageBuilder.start("bandwidthOverride: ").append(this.bandwidthOverride);
        int overrideRx2 = bandwidthOverride;
        // Override 0, and any value other than 1, 2 or 3, reaches the default label and builds a
        // DefaultBandwidthMeter with the builder's own defaults; for example, an override of 7
        // gives the same meter as 0.
        switch (overrideRx2) {
            default:
            case 0:
                return new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context).build();
            case 1: {
                com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder builder = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context);
                // Sets one initial estimate and the sliding window weight, and leaves per-network
                // estimates at the builder's defaults.
                builder.setInitialBitrateEstimate(config.initialBitrateEstimate);
                builder.setSlidingWindowMaxWeight(config.slidingWindowMaxWeight);
                return builder.build();
            }
            case 2: {
                com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder builder = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(context);
                // The single-value call comes first so the per-network calls below can overwrite
                // the entries for the keys they name.
                builder.setInitialBitrateEstimate(config.initialBitrateEstimate);
                builder.setSlidingWindowMaxWeight(config.slidingWindowMaxWeight);
                builder.setInitialBitrateEstimate(0, config.initialBitrateEstimate);
                builder.setInitialBitrateEstimate(1, config.initialBitrateEstimate);
                builder.setInitialBitrateEstimate(6, config.initialBitrateEstimate);
                builder.setInitialBitrateEstimate(7, config.initialBitrateEstimate);
                builder.setInitialBitrateEstimate(8, config.initialBitrateEstimate);
                // Keys 2 to 5 take the Wi-Fi, 2G, 3G and LTE estimates from the config, in that
                // order.
                builder.setInitialBitrateEstimate(2, config.initialBitrateEstimateWifi);
                builder.setInitialBitrateEstimate(3, config.initialBitrateEstimate2G);
                builder.setInitialBitrateEstimate(4, config.initialBitrateEstimate3G);
                builder.setInitialBitrateEstimate(5, config.initialBitrateEstimateLte);
                // When the capability checker reports a single 5G type, key 9 gets the one 5G
                // estimate; otherwise keys 9 and 10 get the SA and NSA estimates separately.
                if (networkCapabilities.usesSingleFiveGType()) {
                    builder.setInitialBitrateEstimate(9, config.initialBitrateEstimate5G);
                } else {
                    builder.setInitialBitrateEstimate(9, config.initialBitrateEstimate5GSa);
                    builder.setInitialBitrateEstimate(10, config.initialBitrateEstimate5GNsa);
                }
                return builder.build();
            }
            case 3:
                Context rawContext = context;
                // Uses the application context, or null when no context was given.
                Context paramContext = rawContext == null ? null : rawContext.getApplicationContext();
                HashMap<Integer, Long> paramMap = new HashMap<>();
                com.google.android.exoplayer2.util.Clock clock = com.google.android.exoplayer2.util.Clock.DEFAULT;
                long initialBitrate = config.initialBitrateEstimate;
                for (Integer key : paramMap.keySet()) {
                    paramMap.put(key, initialBitrate);
                }
                int paramInt = config.slidingWindowMaxWeight;
                boolean paramBoolean = true;
                // Keys 2 to 5 and 9 to 11 take the Wi-Fi, 2G, 3G, LTE, 5G SA, 5G NSA and mmWave
                // estimates; only this mode sets key 11.
                paramMap.put(Integer.valueOf(2), Long.valueOf(config.initialBitrateEstimateWifi));
                paramMap.put(Integer.valueOf(3), Long.valueOf(config.initialBitrateEstimate2G));
                paramMap.put(Integer.valueOf(4), Long.valueOf(config.initialBitrateEstimate3G));
                paramMap.put(Integer.valueOf(5), Long.valueOf(config.initialBitrateEstimateLte));
                paramMap.put(Integer.valueOf(9), Long.valueOf(config.initialBitrateEstimate5GSa));
                paramMap.put(Integer.valueOf(10), Long.valueOf(config.initialBitrateEstimate5GNsa));
                paramMap.put(Integer.valueOf(11), Long.valueOf(config.initialBitrateEstimate5GMmWave));
                // This meter gets the standard clock, the window weight from the config and
                // meterListener.
                return new com.cyleren.sdk.framework.BandwidthEstimator.SlidingBandwidthMeter(paramContext, paramMap, paramInt, clock, paramBoolean, meterListener);
        }
    }
}
