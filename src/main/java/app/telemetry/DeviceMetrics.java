package app.telemetry;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.framework.SdkState;

/**
 * Device readings for the SDK's start checks and passive rows: clock sanity, a CPU score, the
 * radio's data activity and the time since boot.
 */
public final class DeviceMetrics {

    /**
     * The clock is usable when it lies in UtilityFunctions' valid window and has not gone back
     * behind what the SDK already recorded: the last export attempt at start, the current
     * connection's start otherwise.
     */
    public static boolean isTimeValid(boolean atStart, long nowMillis) {
        if (!UtilityFunctions.isSystemTimeValid()) {
            return false;
        }
        long recorded = atStart
                ? PreferenceStore.getLongOrZero(SdkState.appContext, "Last_Export_Attempt")
                : SdkState.lastConnectionTime;
        return nowMillis >= recorded;
    }

    /**
     * Integer additions per microsecond over a fixed loop of 2,000,000 steps.
     */
    public static double getCpuScore() {
        long start = System.nanoTime();
        long sum = 0;
        for (int i = 0; i < 2000000; i++) {
            sum += i ^ (sum >>> 3);
        }
        long elapsed = System.nanoTime() - start;
        // The sum is used so the loop cannot be dropped.
        if (elapsed <= 0L || sum == Long.MIN_VALUE) {
            return -32768;
        }
        return 2000000 * 1000.0 / elapsed;
    }

    /**
     * TelephonyManager's data activity (DATA_ACTIVITY_*), -32768 when it cannot be read.
     */
    public static int getDataActivity(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? -32768 : tm.getDataActivity();
        } catch (Exception e) {
            return -32768;
        }
    }

    public static int getHoursSinceBoot(Context context) {
        return (int) (SystemClock.elapsedRealtime() / 3600000L);
    }

    public static int getMinutesSinceBoot(Context context) {
        return (int) (SystemClock.elapsedRealtime() / 60000L);
    }
}
