package app.telemetry;

import android.content.Context;

/**
 * The data-usage counters kept in the SDK's preferences: bytes used in the current quota period
 * (stored as text, as the tests write them) and the period's start time.
 */
public final class DataUsageStore {

    /**
     * Bytes counted under key, 0 when nothing is stored or the value is not a number.
     */
    public static long getUsage(Context context, String key) {
        try {
            String stored = SdkPreferences.getStringPref(context, null, key);
            return stored == null ? 0L : Long.parseLong(stored);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Start of the quota period stored under key, in milliseconds; 0 when none is stored.
     */
    public static long getStartTime(Context context, String key) {
        return SdkPreferences.getLongPref(context, key);
    }
}
