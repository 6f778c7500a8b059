package app.telemetry;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.ResultReporter;
import com.cyleren.sdk.framework.SdkState;

/**
 * The export of a running SDK, queued under "_E_DB": collection is paused, the open connection
 * is ended, and the database goes to ExportLauncher.
 */
public final class ExportRunnable implements Runnable {
    private static final String TAG = "TNAT_SDK_Export";

    public final boolean userTriggered;
    public final boolean needsQoS;
    public final boolean firstExport;

    public ExportRunnable(boolean userTriggered, boolean needsQoS, boolean firstExport) {
        this.userTriggered = userTriggered;
        this.needsQoS = needsQoS;
        this.firstExport = firstExport;
    }

    @Override
    public void run() {
        Context context = SdkState.appContext;
        try {
            SdkState.midExport = true;
            AutomatedCollection.pauseQueues();
            ResultReporter.cancelled.set(true);
            long exportSeconds = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
            if (ConnectionTable.isStartTimestampZero()) {
                int ended = ConnectionTable.updateEndTimestamp(exportSeconds);
                if (ended > 0) {
                    AutomatedCollection.insertPassiveTest(exportSeconds * 1000L, true, CollectionTrigger.ExportStart, ended, null);
                }
            }
            StringUtils.closeConnections(exportSeconds);
            // Above API 27 the database file is copied closed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                SdkState.getDatabase().close();
            }
            ExportLauncher.startExport(context, SdkState.database, SdkState.sessionToken, needsQoS);
            PreferenceStore.setBooleanPreference(context, "Pending_Export", false);
        } catch (Exception e) {
            Logger.error(TAG, "Export failed", e);
            onExportFinished(false, needsQoS, Flags.running);
        } finally {
            SdkState.midExport = false;
        }
    }

    /**
     * Sends the export-complete broadcast AutomatedCollection's export receiver handles: the
     * outcome ("tusdk_3"), whether receivers are set up again ("tusdk_4"), and whether a fresh
     * connection row is recorded ("tusdk_5").
     */
    public static void onExportFinished(boolean success, boolean needsQoS, boolean recordConnection) {
        Context context = SdkState.appContext;
        if (context == null) {
            return;
        }
        Intent intent = new Intent("tusdk_6");
        intent.putExtra("tusdk_3", success);
        intent.putExtra("tusdk_4", needsQoS);
        intent.putExtra("tusdk_5", recordConnection);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
