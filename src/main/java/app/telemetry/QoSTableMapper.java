package app.telemetry;

import android.content.ContentValues;

/**
 * Maps a snapshot to one row of VTable; both constants name that same table.
 */
public final class QoSTableMapper {
   public static final String TABLE_NAME;
   public static final String TABLE_NAME_ALIAS;

   /**
    * Column names must match the table schema. TV11 takes cellIdSummary and TV15 takes
    * formattedSnapshot, so moving a field means checking both sides.
    */
   public static ContentValues toContentValues(ThroughputSnapshot snapshot) {
      ContentValues values = new ContentValues();
      values.put("QoSIDStart", snapshot.qosIdStart);
      values.put("QoSIDEnd", snapshot.qosIdEnd);
      values.put("TV0", snapshot.tv0);
      values.put("TV1", snapshot.tv1);
      values.put("TV2", snapshot.tv2);
      values.put("TV3", snapshot.tv3);
      values.put("TV4", snapshot.tv4);
      values.put("TV5", snapshot.tv5);
      values.put("TV6", snapshot.tv6);
      values.put("TV7", snapshot.tv7);
      values.put("TV8", snapshot.tv8);
      values.put("TV9", snapshot.tv9);
      values.put("TV10", snapshot.tv10);
      values.put("TV11", snapshot.cellIdSummary);
      values.put("TV12", snapshot.tv12);
      values.put("TV13", snapshot.tv13);
      values.put("TV14", snapshot.tv14);
      values.put("TV15", snapshot.formattedSnapshot);
      values.put("TV16", snapshot.tv16);
      values.put("TV17", snapshot.tv17);
      values.put("TV18", snapshot.tv18);
      values.put("TV19", snapshot.tv19);
      values.put("TV20", snapshot.tv20);
      values.put("TV21", snapshot.tv21);
      values.put("TV22", snapshot.tv22);
      values.put("TV23", snapshot.tv23);
      return values;
   }

   static {
      // The name and its alias are identical, so either one refers to the same table.
      TABLE_NAME = "VTable";
      TABLE_NAME_ALIAS = "VTable";
   }
}
