package app.telemetry;

import android.os.Build;

/**
 * What the running release offers, as the collectors ask it: each check is the API level at which
 * the platform call it guards first appeared.
 */
public final class ConnectivityInfo {
    public final int sdkInt;

    public ConnectivityInfo() {
        this(Build.VERSION.SDK_INT);
    }

    public ConnectivityInfo(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public final boolean isAtLeast(int apiLevel) {
        return sdkInt >= apiLevel;
    }

    public final boolean isApi24OrAbove() { return isAtLeast(24); }
    // JobScheduler with transient extras, which carry the SDK service's command (26)
    public final boolean supportsJobScheduler() { return isAtLeast(26); }
    public final boolean isApi26OrAbove() { return isAtLeast(26); }
    public final boolean isApi28OrAbove() { return isAtLeast(28); }
    public final boolean isApi29OrAbove() { return isAtLeast(29); }
    public final boolean isApi30OrAbove() { return isAtLeast(30); }
    public final boolean isApi31OrAbove() { return isAtLeast(31); }

    // Settings.Global's mobile_data (17)
    public final boolean supportsMobileDataSetting() { return isAtLeast(17); }
    // StatFs' long block counts (18)
    public final boolean hasLongBlockApi() { return isAtLeast(18); }
    // CellInfoWcdma's identity with its area code (18)
    public final boolean supportsWcdma() { return isAtLeast(18); }
    public final boolean includeLac() { return isAtLeast(18); }
    public final boolean hasLollipopApis() { return isAtLeast(21); }
    // ConnectivityManager.getActiveNetwork, doze (23)
    public final boolean hasActiveNetworkApi() { return isAtLeast(23); }
    public final boolean hasDozeApis() { return isAtLeast(23); }
    // ARFCN/UARFCN, data saver, ApplicationInfo.minSdkVersion (24)
    public final boolean hasArfcnSupport() { return isAtLeast(24); }
    public final boolean supportsUarfcn() { return isAtLeast(24); }
    public final boolean hasDataSaverApi() { return isAtLeast(24); }
    public final boolean shouldReadMinSdk() { return isAtLeast(24); }
    // CellSignalStrengthGsm.getTimingAdvance (26)
    public final boolean hasTimingAdvanceSupport() { return isAtLeast(26); }
    // MCC/MNC as strings, connection status, standby buckets, transient job extras (28)
    public final boolean hasMccStringSupport() { return isAtLeast(28); }
    public final boolean supportsMccString() { return isAtLeast(28); }
    public final boolean supportsConnectionStatus() { return isAtLeast(28); }
    public final boolean hasStandbyBucketApi() { return isAtLeast(28); }
    public final boolean hasTransientExtrasApi() { return isAtLeast(28); }
    // TrafficStats.getAndSetThreadStatsTag (28)
    public final boolean supportsThreadStatsTag() { return isAtLeast(28); }
    // NR and TD-SCDMA cells, async cell info requests (29)
    public final boolean supportsModernCellTypes() { return isAtLeast(29); }
    public final boolean isAndroidQOrAbove() { return isAtLeast(29); }
    // additional PLMNs, millisecond cell time stamps (30)
    public final boolean supportsApi30() { return isAtLeast(30); }
    public final boolean hasAdditionalPlmnsSupport() { return isAtLeast(30); }
    public final boolean supportsAdditionalPlmns() { return isAtLeast(30); }
    // TelephonyCallback, Build.SOC_* and SKU fields (31)
    public final boolean supportsTelephonyCallbacks() { return isAtLeast(31); }
    public final boolean isExtendedBuildInfoSupported() { return isAtLeast(31); }
    public final boolean supportsAdaptiveConnectivity() { return isAtLeast(31); }
    // Location's mock flag (18), vertical accuracy (26) and MSL altitude (34)
    public final boolean isMockProviderEnabled() { return isAtLeast(18); }
    public final boolean isVerticalAccuracyEnabled() { return isAtLeast(26); }
    public final boolean isMslAltitudeEnabled() { return isAtLeast(34); }
}
