package app.telemetry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyleren.sdk.framework.SdkState;

import java.io.File;

/**
 * Exports the SDK's database: a copy goes into TEMPZIP.zip (next to the copies archiving left
 * there), the tables are emptied for the next collection, and the zip is uploaded to the export
 * server (QoSSettings' export URL) with the deployment key. A zip whose upload fails stays for the
 * next export. The outcome goes out as the export-complete broadcast.
 */
public final class ExportLauncher {
    private static final String TAG = "TNAT_SDK_Export";

    public static void startExport(final Context context, SQLiteDatabase database, final String token, final boolean needsQoS) {
        long lastExport = UtilityFunctions.millisToSeconds(PreferenceStore.getLongOrZero(context, "Last_Export_Time"));
        final File zip = new File(context.getFilesDir(), "TEMPZIP.zip");
        if (UtilityFunctions.archiveDatabase(context, "TNData", lastExport)) {
            // The rows are in the zip now; emptying the tables is finished on the next start if
            // it is cut short.
            PreferenceStore.setBooleanPreference(context, "tut:DB_CLEANUP_PENDING_PREFERENCE", true);
            DatabaseUtils.clearDatabase(SdkState.getDatabase());
            PreferenceStore.setBooleanPreference(context, "tut:DB_CLEANUP_PENDING_PREFERENCE", false);
        } else {
            Logger.warn(TAG, "Copying the DB for export failed");
        }
        if (!zip.isFile() || zip.length() <= 0L) {
            finish(context, false, needsQoS);
            return;
        }
        SdkState.getGenExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = false;
                try {
                    uploaded = UploadHelper.uploadFile(context, token, QoSSettings.getInstance(context).getExportUrl(), zip, false);
                } catch (Exception e) {
                    Logger.error(TAG, "Export upload failed", e);
                }
                if (uploaded) {
                    UtilityFunctions.cleanTempFiles(context, null);
                }
                finish(context, uploaded, needsQoS);
            }
        });
    }

    /**
     * Records the outcome for the export schedule (last export time, failure flags) and sends the
     * export-complete broadcast.
     */
    public static void finish(Context context, boolean success, boolean needsQoS) {
        boolean lastFailed = PreferenceStore.getBooleanPreference(context, "LAST_EXPORT_FAILED");
        if (success) {
            PreferenceStore.setLongPreference(context, "Last_Export_Time", System.currentTimeMillis());
            PreferenceStore.setBooleanPreference(context, "FIRST_SUCCESS_EXPORT_AFTER_FAIL", lastFailed);
            PreferenceStore.setBooleanPreference(context, "LAST_EXPORT_FAILED", false);
        } else {
            PreferenceStore.setBooleanPreference(context, "LAST_EXPORT_FAILED", true);
        }
        ExportRunnable.onExportFinished(success, needsQoS, Flags.running);
    }
}
