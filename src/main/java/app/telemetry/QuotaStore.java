package app.telemetry;

import android.content.Context;

/**
 * The per-test quota state (TestSizeQuotaStartTime:, TestSizeCurrentQuota: and
 * TestSizeLastTestTime: keys suffixed with the test id), kept in the preferences file that
 * ConfigurationContainer.updateQoSPreferences clears when a test id goes away.
 */
public final class QuotaStore {
    public static final String PREFS_NAME = "TUQoSTestsV2";

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
