/*
 * Inserts one QoS measurement into the database as a Runnable and then broadcasts its time range
 * and outcome inside the app. The insert is skipped when the database is missing or an export or
 * archive is in progress. Completed mobile tests first get their throughput history and its
 * settings attached. Every failure is logged rather than thrown.
 */
package app.telemetry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import java.util.Locale;

public final class QosDbInsertTask implements Runnable {
    public final MeasurementResult result;

    public QosDbInsertTask(MeasurementResult result2) {
        this.result = result2;
    }

    @Override
    public final void run() {
        int[] lastConnectionTypes;
        String key = "TNAT_DB_QOSInsert";
        try {
            if (SdkState.getDatabase() == null) {
                Logger.log(key, "DB instance null. DB insert aborted.");
                return;
            }
            boolean isPaused = SdkState.midExport;
            boolean isRunning = SdkState.midArchive;
            // A result whose trigger (retryCount) is ExportStart ignores the paused flag and
            // only waits on the running flag.
            if (this.result.retryCount == CollectionTrigger.ExportStart.getValue()) {
                isPaused = false;
            }
            if (isPaused || isRunning) {
                Logger.log(key, "Mid export, not inserting QOS record because of: midExport= " + isPaused + " midArchive= " + isRunning);
                // This path neither inserts nor broadcasts the record.
                AutomatedCollection.unlockForExport();
                return;
            }
            // Completed tests on a mobile connection get the throughput history attached.
            if (SdkState.getCollector().historicalsEnabled && this.result.testResult.testStatus == ErrorCode.COMPLETED.getCode()) {
                lastConnectionTypes = ConnectionTable.getLastConnectionTypes(this.result.connectionId);
                // Slot 0 is read as a ConnectionType representation number, and slot 1 is compared
                // against NetworkType numbers.
                if (UtilityFunctions.isMobile(ConnectionType.fromRepNumber(lastConnectionTypes[0]))) {
                    int i = 1;
                    int i2 = lastConnectionTypes[1];
                    // History is fetched only for a known technology: a slot-1 value of 0
                    // (UNKNOWN) or below leaves i at 1 and skips it.
                    if (i2 > NetworkType.UNKNOWN.getRepNumber()) {
                        i = 0;
                    }
                    if (i == 0) {
                        // History is looked up by the network type number and the result's NR
                        // state, then joined into one string.
                        this.result.tpHistoricals = UtilityFunctions.joinList(ThroughputHistoryUtils.fetchTpHistoricals(i2, this.result.nrState));
                        // Records the five history settings in the order entries per technology,
                        // sampling period, then the timestamp, throughput and byte rounding steps.
                        this.result.tpHistoryConfig = String.format(Locale.ENGLISH, "[%d,%d,%d,%d,%d]", new Object[]{Integer.valueOf(SdkState.getCollector().historicalEntriesPerTechnology), Integer.valueOf(SdkState.getCollector().historicalSamplingPeriod), Integer.valueOf(SdkState.getCollector().timestampRoundToSeconds), Integer.valueOf(SdkState.getCollector().downloadThroughputRoundToKbps), Long.valueOf(SdkState.getCollector().transceivedBytesRoundToBytes)});
                    }
                }
            }
            Logger.log(key, "*** DB INSERT - QOS data for:" + this.result.retryCount + "***");
            boolean insertQos = InsertDataHelper.insertQos(this.result);
            Logger.log(key, "*** DB INSERT DONE: QOS: " + (insertQos ? "SUCCESS" : "FAIL") + " ***");
            // Any test status other than NOT_PERFORMED is reported as successful, even when the
            // insert itself failed.
            broadcastQosInsert(this.result.startTime, this.result.endTime, this.result.testResult.testStatus != ErrorCode.NOT_PERFORMED.getCode(), this.result.isRunning);
        } catch (Exception e) {
            // Any exception, including one from the history lookup or the insert, is logged and
            // suppresses the broadcast.
            Logger.error(key, "Error during DB Insert.", e);
        }
    }

    /**
     * Sends a local-only broadcast with action NAT_1 whose extras carry the start and end times in
     * milliseconds, the success flag and the running flag; receivers read them under the same
     * keys.
     */
    public static final void broadcastQosInsert(long startTimeMillis, long endTimeMillis, boolean wasSuccessful, boolean isRunning) {
        Logger.log("TNAT_DB_QOSInsert", "broadcast new QOS data ");
        Intent localIntent = new Intent();
        TestSizeProfile defaultSize = Defaults.throughputTestSizeDefault;
        localIntent.setAction("NAT_1");
        localIntent.putExtra("ttqos_2", startTimeMillis);
        localIntent.putExtra("ttqos_3", endTimeMillis);
        localIntent.putExtra("ttqos_1", wasSuccessful);
        localIntent.putExtra("ttqos_5", isRunning);
        // Requires SdkState.appContext to be set, and LocalBroadcastManager delivers only within
        // this process.
        LocalBroadcastManager.getInstance(SdkState.appContext).sendBroadcast(localIntent);
    }
}
