/*
 * Copies the fields of a ThroughputSnapshot into an Android ContentValues row under the column
 * keys TVA0 to TVA27, and holds the table name VTableABR for that row. toContentValues builds a
 * new ContentValues on each call, so a caller can change the returned row without affecting any
 * other. Each put uses the ContentValues overload that matches the field's type. The static block
 * sets both name constants when the class loads.
 */
package app.telemetry;

import android.content.ContentValues;

public final class AbrRowValues {
    /**
     * A null channelStatsSample throws NullPointerException at the first field read, so nothing is
     * returned.
     */
    public static ContentValues toContentValues(ThroughputSnapshot channelStatsSample) {
        ContentValues values = new ContentValues();
        values.put("TVA0", channelStatsSample.retryCount);
        values.put("TVA1", channelStatsSample.networkType);
        values.put("TVA2", channelStatsSample.startTime);
        values.put("TVA3", channelStatsSample.endTime);
        values.put("TVA4", channelStatsSample.formattedSnapshot);
        values.put("TVA5", channelStatsSample.signalQuality);
        values.put("TVA6", channelStatsSample.averageThroughput);
        values.put("TVA7", channelStatsSample.downloadBytes);
        values.put("TVA8", channelStatsSample.uploadBytes);
        values.put("TVA9", channelStatsSample.downloadThreads);
        values.put("TVA10", channelStatsSample.packetLossPercent);
        values.put("TVA11", channelStatsSample.downloadDurationMs);
        values.put("TVA12", channelStatsSample.serverId);
        values.put("TVA13", channelStatsSample.cellIdSummary);
        values.put("TVA14", channelStatsSample.dataTypeSummary);
        values.put("TVA15", channelStatsSample.locationSummary);

        values.put("TVA16", channelStatsSample.signalStrength);
        values.put("TVA17", channelStatsSample.latencyMs);
        values.put("TVA18", channelStatsSample.jitterMs);
        values.put("TVA19", channelStatsSample.ipAddressSummary);
        values.put("TVA20", channelStatsSample.downloadThroughput);
        values.put("TVA21", channelStatsSample.uploadThroughput);
        values.put("TVA22", channelStatsSample.firstSeenTime);
        values.put("TVA23", channelStatsSample.lastSeenTime);
        // TVA24 and TVA25 take uploadBytes and downloadBytes again, the reverse of the order used
        // for TVA7 and TVA8, so each byte count is stored in two columns.
        values.put("TVA24", channelStatsSample.uploadBytes);
        values.put("TVA25", channelStatsSample.downloadBytes);
        values.put("TVA26", channelStatsSample.elapsedTimeMs);
        values.put("TVA27", channelStatsSample.historySummary);
        return values;
    }

    /**
     * TABLE_NAME and TABLE_LABEL hold the same string. Both are final and are assigned only in the
     * static block below.
     */
    public static final String TABLE_NAME;
    public static final String TABLE_LABEL;

    static {
        String abrTable = DbTables.vTableAbrSql;
        TABLE_NAME = "VTableABR";
        TABLE_LABEL = "VTableABR";
    }
}
