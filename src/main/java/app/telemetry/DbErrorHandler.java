package app.telemetry;

import android.content.Context;

import com.cyleren.sdk.framework.SdkState;

/**
 * Repairs the SDK's database after a database error: the database file is dropped and created
 * again on the general executor, so collection goes on with an empty database.
 */
public final class DbErrorHandler {
    private static final String TAG = "TUDBAutoRepair";

    public static void startAutoRepair(final Context context, final int reason) {
        SdkState.getGenExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger.warn(TAG, "Repairing DB, reason " + reason);
                if (ConfigReader.rebuildDatabase()) {
                    PreferenceStore.setBooleanPreference(context, "tut:DB_FAILURE_PREFERENCE", false);
                } else {
                    // The next setUpFoundation tries the rebuild again.
                    PreferenceStore.setBooleanPreference(context, "tut:DB_FAILURE_PREFERENCE", true);
                }
            }
        });
    }
}
