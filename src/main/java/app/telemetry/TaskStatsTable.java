/*
 * Maps UsageRow records to and from the task_stats SQLite table, which holds network details, a
 * consumption date, foreground and background execution counts and data usage figures. The
 * table-entity contract supplies the create statement, a log tag and the two conversions.
 * toContentValues writes every column. fromCursor reads them back with defaults for missing or
 * null values.
 */
package app.telemetry;

import android.content.ContentValues;
import android.database.Cursor;

public final class TaskStatsTable extends TableEntity {
    @Override
    public String getTableName() {
        // Returns the full CREATE TABLE statement, not just a name. The id column autoincrements,
        // and task_name, consumption_date, foreground_data_usage and background_data_usage are NOT NULL.
        return "create table if not exists task_stats (id INTEGER PRIMARY KEY AUTOINCREMENT, task_name TEXT NOT NULL, network_type INTEGER, network_connection_type INTEGER, network_generation TEXT, consumption_date TEXT NOT NULL, foreground_execution_count INTEGER, background_execution_count INTEGER, foreground_data_usage TEXT NOT NULL, background_data_usage TEXT NOT NULL, foreground_download_data_usage TEXT, background_download_data_usage TEXT, foreground_upload_data_usage TEXT, background_upload_data_usage TEXT, excluded_from_sdk_data_usage_limits INTEGER);";
    }

    @Override
    public String getLogTag() {
        return "task_stats";
    }

    @Override
    public ContentValues toContentValues(Object data) {
        ContentValues contentValues = new ContentValues();
        // Any object that is not a UsageRow throws ClassCastException here.
        UsageRow usageRow = (UsageRow) data;
        // The id is included, so if these values are inserted SQLite stores this id instead of
        // assigning the next one.
        contentValues.put("id", Long.valueOf(usageRow.id));
        contentValues.put("task_name", usageRow.taskName);
        contentValues.put("network_type", Integer.valueOf(usageRow.networkType));
        contentValues.put("network_connection_type", Integer.valueOf(usageRow.networkConnectionType));
        contentValues.put("network_generation", usageRow.networkGeneration);
        contentValues.put("consumption_date", usageRow.consumptionDate);
        contentValues.put("foreground_execution_count", Integer.valueOf(usageRow.foregroundExecutionCount));
        contentValues.put("background_execution_count", Integer.valueOf(usageRow.backgroundExecutionCount));
        contentValues.put("foreground_data_usage", usageRow.foregroundDataUsage);
        contentValues.put("background_data_usage", usageRow.backgroundDataUsage);
        contentValues.put("foreground_download_data_usage", usageRow.foregroundDownloadDataUsage);
        contentValues.put("background_download_data_usage", usageRow.backgroundDownloadDataUsage);
        contentValues.put("foreground_upload_data_usage", usageRow.foregroundUploadDataUsage);
        contentValues.put("background_upload_data_usage", usageRow.backgroundUploadDataUsage);
        // The Boolean goes into an INTEGER column, since SQLite has no separate boolean type.
        contentValues.put("excluded_from_sdk_data_usage_limits", Boolean.valueOf(usageRow.excludedFromSdkDataUsageLimits));
        return contentValues;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        String str;
        // Shared fallback for every text column that reads as null.
        String str2 = "";
        // Arguments follow the schema's column order. Integer columns missing from the cursor
        // (index below 0) become 0 rather than throwing. Every null string becomes the empty
        // fallback, so a row with a null network_generation yields a UsageRow whose
        // networkGeneration is "". The id and the excluded flag go through the inherited column
        // readers.
        UsageRow usageRow = new UsageRow(getLongColumn("id", cursor), (str = getStringColumn("task_name", cursor)) != null ? str : str2, cursor.getColumnIndex("network_type") >= 0 ? cursor.getInt(cursor.getColumnIndex("network_type")) : 0, cursor.getColumnIndex("network_connection_type") >= 0 ? cursor.getInt(cursor.getColumnIndex("network_connection_type")) : 0, (str = getStringColumn("network_generation", cursor)) != null ? str : str2, (str = getStringColumn("consumption_date", cursor)) != null ? str : str2, cursor.getColumnIndex("foreground_execution_count") >= 0 ? cursor.getInt(cursor.getColumnIndex("foreground_execution_count")) : 0, cursor.getColumnIndex("background_execution_count") >= 0 ? cursor.getInt(cursor.getColumnIndex("background_execution_count")) : 0, (str = getStringColumn("foreground_data_usage", cursor)) != null ? str : str2, (str = getStringColumn("background_data_usage", cursor)) != null ? str : str2, (str = getStringColumn("foreground_download_data_usage", cursor)) != null ? str : str2, (str = getStringColumn("background_download_data_usage", cursor)) != null ? str : str2, (str = getStringColumn("foreground_upload_data_usage", cursor)) != null ? str : str2, (str = getStringColumn("background_upload_data_usage", cursor)) != null ? str : str2, getBooleanColumn("excluded_from_sdk_data_usage_limits", cursor));
        return usageRow;
    }
}
