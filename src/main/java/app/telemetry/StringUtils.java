package app.telemetry;

import com.cyleren.sdk.framework.SdkState;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Lets the database work already handed to the database executor finish before an export or an
 * archive closes the database under it.
 */
public final class StringUtils {
    private static final String TAG = "TUDbConnections";

    /**
     * Waits, at most five seconds, until the database executor has run every task queued before
     * this call. On the database executor itself it returns at once, as waiting there would block.
     */
    public static void closeConnections(long endSeconds) {
        if (Thread.currentThread().getName().startsWith("TUDb")) {
            return;
        }
        try {
            Future<?> marker = SdkState.getDbExecutor().submit(new Runnable() {
                @Override
                public void run() {
                }
            });
            marker.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.warn(TAG, "Pending DB work not finished at " + endSeconds + ": " + e);
        }
    }
}
