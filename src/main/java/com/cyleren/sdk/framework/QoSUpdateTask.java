/*
 * Runnable that writes one status update to the QoS table row whose _id is SdkState.cellIds[1]; it
 * adds the value and detail columns only when status equals COMPLETED, and it logs any error.
 */
package com.cyleren.sdk.framework;

import android.content.ContentValues;

import app.telemetry.ErrorCode;
import app.telemetry.DbTable;
import app.telemetry.Logger;
import app.telemetry.TnDatabaseHelper;

public final class QoSUpdateTask implements Runnable {
    public final String detail;
    public final int status;
    public final int value;

    public QoSUpdateTask(String detail, int status, int value) {
        this.detail = detail;
        this.status = status;
        this.value = value;
    }

    @Override
    public void run() {
        String detail = this.detail;
        int status = this.status;
        int value = this.value;

        // The row id is read when run executes, not when the task is constructed.
        int tqid = SdkState.cellIds[1];
        String logTag = DbTable.TNAT_DB_QOS.getTableName();
        try {
            ContentValues qosContentValues = new ContentValues();
            // For any other status only TQ95 is written, so earlier TQ53 and TQ94 values in the
            // row are left as they were.
            if (status == ErrorCode.COMPLETED.getCode()) {
                qosContentValues.put("TQ53", value);
                qosContentValues.put("TQ94", detail);
            }
            qosContentValues.put("TQ95", status);
            String whereClause = "_id='" + tqid + "'";
            TnDatabaseHelper.runOperation(qosContentValues, logTag, "TNAT_DBTABLE_QoS", whereClause, 2, null, null);
        } catch (Exception e) {
            Logger.error("TNAT_DBTABLE_QoS", "Error updating qos table with TR.", e);
        }
    }
}
