/*
 * Copies the fields of a ThroughputSnapshot into ContentValues for one database row. Two columns
 * hold the start and end query IDs, and the remaining 24 values go to numbered columns TV0 to
 * TV23. The number in each key decides which column a value is stored in, so moving a field to
 * another TVn key changes where it lands.
 */
package app.telemetry;

import android.content.ContentValues;

public final class QoSTableMapper {
   public static final String TABLE_NAME;
   public static final String TABLE_NAME_ALIAS;

   public static ContentValues toContentValues(ThroughputSnapshot snapshot) {
      ContentValues values = new ContentValues();
      values.put("QoSIDStart", snapshot.qosStartId);
      values.put("QoSIDEnd", snapshot.qosEndId);
      values.put("TV0", snapshot.downloadThroughput);
      values.put("TV1", snapshot.uploadThroughput);
      values.put("TV2", snapshot.downloadBytes);
      values.put("TV3", snapshot.uploadBytes);
      values.put("TV4", snapshot.latencyMs);
      values.put("TV5", snapshot.jitterMs);
      values.put("TV6", snapshot.downloadDurationMs);
      values.put("TV7", snapshot.uploadDurationMs);
      values.put("TV8", snapshot.testTimestamp);
      values.put("TV9", snapshot.networkType);
      values.put("TV10", snapshot.connectionType);
      values.put("TV11", snapshot.cellIdSummary);
      values.put("TV12", snapshot.packetLossPercent);
      values.put("TV13", snapshot.ipAddressSummary);
      values.put("TV14", snapshot.serverSummary);
      values.put("TV15", snapshot.formattedSnapshot);
      values.put("TV16", snapshot.qosStartTime);
      values.put("TV17", snapshot.qosEndTime);
      values.put("TV18", snapshot.monthlyUsageStart);
      values.put("TV19", snapshot.wifiLimitStart);
      values.put("TV20", snapshot.cellUsageDelta);
      values.put("TV21", snapshot.wifiUsageDelta);
      values.put("TV22", snapshot.quotaStartMinutes);
      values.put("TV23", snapshot.errorCode);
      return values;
   }

   static {
      // Both constants hold the same name, so either one refers to the same table.
      TABLE_NAME = "VTable";
      TABLE_NAME_ALIAS = "VTable";
   }
}
