package app.telemetry;

import android.os.Bundle;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

/**
 * Writes a connection record on the database executor. When the record starts a new connection,
 * the open connection row is ended (with its ConnectionEnd passive row), the new row is inserted
 * and becomes the SDK's current connection, and a test request for the new connection follows
 * with the trigger that led to it. The network queues, paused for the change, then resume.
 */
public final class RecordInsertTask implements Runnable {
    private static final String TAG = "TNAT_DB_ConnInsert";

    public final ResultRecord record;

    public RecordInsertTask(ResultRecord record) {
        this.record = record;
    }

    @Override
    public void run() {
        try {
            if (!ConnectionTable.isNewConnectionNeeded(record)) {
                Logger.info(TAG, "Same connection, no new row.");
                return;
            }
            long startSeconds = UtilityFunctions.millisToSeconds(record.timestamp);
            if (ConnectionTable.isStartTimestampZero()) {
                int ended = ConnectionTable.updateEndTimestamp(startSeconds);
                if (ended > 0) {
                    AutomatedCollection.insertPassiveTest(startSeconds * 1000L, true, CollectionTrigger.ConnectionEnd, ended, null);
                }
            }
            Bundle inserted = InsertDataHelper.insertConnection(record);
            if (!inserted.getBoolean("Success")) {
                return;
            }
            int connectionId = inserted.getInt("CONN_ID");
            SdkState.connectionId = connectionId;
            SdkState.currentState = connectionId;
            final CollectionTrigger trigger;
            if (record.fromStart) {
                trigger = CollectionTrigger.OnStart;
            } else if (record.afterArchive) {
                trigger = CollectionTrigger.OnArchive;
            } else if (record.afterExport) {
                trigger = CollectionTrigger.OnExport;
            } else {
                trigger = CollectionTrigger.ConnectionChange;
            }
            final long timestamp = record.timestamp;
            SdkState.getGenExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AutomatedCollection.requestQosTest(trigger, timestamp);
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "Could not insert the connection row", e);
        } finally {
            // The connectivity receiver paused the queues for the change; with the connection
            // recorded they run again, unless an export or archive holds them.
            if (!SdkState.midExport && !SdkState.midArchive) {
                AutomatedCollection.resumeQueues();
            }
        }
    }
}
