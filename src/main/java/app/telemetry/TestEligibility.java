package app.telemetry;

import android.content.Context;

import com.cyleren.sdk.framework.SdkState;

/**
 * The data budget active tests draw on. Bytes are counted per network in the SDK preferences
 * (read through DataUsageStore): QoS tests under CurrentMonthlyCellUsage and w_limit_0, video
 * tests under CurrentMonthlyCellUsageVIDEO and w_limit_1. The cellular counters restart every 30
 * days from their period start; the Wi-Fi counter of the same kind restarts with them. A limit of
 * 0 means no limit. With commit the bytes are added to the counter.
 */
public final class TestEligibility {
    public static final Object budgetLock = new Object();

    /**
     * Budget check for a QoS test: the throughput test of the given size (none when null) plus
     * the server response packets.
     */
    public static boolean isDynamicEligible(Context context, TestSizeProfile size, int packetSize, int packetCount, boolean commit) {
        long bytes = (long) packetSize * packetCount;
        if (size != null) {
            bytes += TestSizeQuota.estimateTransferSize(size.getDownloadSize()) + TestSizeQuota.estimateTransferSize(size.getUploadSize());
        }
        return consume(context, bytes, "CurrentMonthlyCellUsage", "MonthlyCellQuotaStartTime", "w_limit_0", commit);
    }

    /**
     * Budget check for a server response test alone; the packets are counted when it passes.
     */
    public static boolean isBudgetOk(Context context, int packetSize, int packetCount) {
        return isDynamicEligible(context, null, packetSize, packetCount, true);
    }

    public static boolean isVideoEligible(Context context, long videoSize, boolean commit) {
        return consume(context, videoSize, "CurrentMonthlyCellUsageVIDEO", "MonthlyCellQuotaVidStartTime", "w_limit_1", commit);
    }

    static boolean consume(Context context, long bytes, String cellKey, String startKey, String wifiKey, boolean commit) {
        ConfigurationContainer config = SdkState.getCollector();
        synchronized (budgetLock) {
            long now = System.currentTimeMillis();
            long start = DataUsageStore.getStartTime(context, startKey);
            if (start == 0L || now - start >= 2592000000L) {
                SdkPreferences.setLongPref(context, startKey, now);
                SdkPreferences.setStringPref(context, null, cellKey, "0");
                SdkPreferences.setStringPref(context, null, wifiKey, "0");
            }
            String key;
            long limit;
            if (ConnectionInformation.isOnMobileNetwork(context)) {
                key = cellKey;
                limit = config.dataLimitEnabled ? config.dataLimitBytes : 0L;
            } else if (ConnectionInformation.isWifiConnected(context, config.ethernetAsWifiEnabled)) {
                key = wifiKey;
                limit = config.wifiDataLimit;
            } else {
                return false;
            }
            long used = DataUsageStore.getUsage(context, key);
            if (limit > 0L && used + bytes > limit) {
                return false;
            }
            if (commit) {
                SdkPreferences.setStringPref(context, null, key, String.valueOf(used + bytes));
            }
            return true;
        }
    }
}
