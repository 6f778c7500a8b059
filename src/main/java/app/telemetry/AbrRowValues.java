package app.telemetry;

import android.content.ContentValues;

/**
 * Builds one VTableABR row from a ThroughputSnapshot.
 */
public final class AbrRowValues {
    /**
     * Each of the 28 fields goes to its own key, TVA0 to TVA27. The keys must match the table's
     * column names.
     */
    public static ContentValues toContentValues(ThroughputSnapshot channelStatsSample) {
        ContentValues values = new ContentValues();
        values.put("TVA0", channelStatsSample.recordIndex);
        values.put("TVA1", channelStatsSample.networkType);
        values.put("TVA2", channelStatsSample.startTime);
        values.put("TVA3", channelStatsSample.endTime);
        values.put("TVA4", channelStatsSample.formattedSnapshot);
        values.put("TVA5", channelStatsSample.signalLevel);
        values.put("TVA6", channelStatsSample.throughput);
        values.put("TVA7", channelStatsSample.bytesReceived);
        values.put("TVA8", channelStatsSample.bytesSent);
        values.put("TVA9", channelStatsSample.sampleCount);
        values.put("TVA10", channelStatsSample.packetLoss);
        values.put("TVA11", channelStatsSample.durationMillis);
        values.put("TVA12", channelStatsSample.cellId);
        values.put("TVA13", channelStatsSample.cellIdSummary);
        values.put("TVA14", channelStatsSample.sessionKey);
        values.put("TVA15", channelStatsSample.deviceModel);

        values.put("TVA16", channelStatsSample.rsrp);
        values.put("TVA17", channelStatsSample.rsrq);
        values.put("TVA18", channelStatsSample.snr);
        values.put("TVA19", channelStatsSample.ipAddressSummary);
        values.put("TVA20", channelStatsSample.bandwidth);
        values.put("TVA21", channelStatsSample.carrierId);
        values.put("TVA22", channelStatsSample.firstSeenMillis);
        values.put("TVA23", channelStatsSample.lastSeenMillis);
        values.put("TVA24", channelStatsSample.uploadBytes);
        values.put("TVA25", channelStatsSample.downloadBytes);
        values.put("TVA26", channelStatsSample.elapsedMillis);
        values.put("TVA27", channelStatsSample.extraInfo);
        return values;
    }

    /**
     * TABLE_NAME and TABLE_LABEL both hold the literal VTableABR.
     */
    public static final String TABLE_NAME;
    public static final String TABLE_LABEL;

    static {
        String abrTable = DbTables.abrTable;
        TABLE_NAME = "VTableABR";
        TABLE_LABEL = "VTableABR";
    }
}
