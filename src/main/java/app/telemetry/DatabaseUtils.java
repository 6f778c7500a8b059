/*
 * Tracks the telemetry database's size against a soft and a hard limit and asks for an export by
 * local broadcast when one is crossed, along with SQLite helpers to read a table's largest _id,
 * count rows, check for emptiness and clear every table. setLimits writes the static softLimit and
 * hardLimit, and checkAndTriggerExport and canExport read them. The exportPending flag makes the
 * soft-limit broadcast go out once. Every helper that opens a cursor closes it through
 * closeQuietly, and on a failed query each one logs and returns a fallback value instead of
 * throwing.
 */
package app.telemetry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyleren.sdk.framework.SdkState;

import java.io.File;
import java.util.ArrayList;

public final class DatabaseUtils {
    public static final long minSoftLimit = Defaults.minSoftLimit;
    public static final long minHardLimit = Defaults.minHardLimit;
    /**
     * The gap between the default soft and hard limits; setLimits keeps at least this distance
     * below the hard limit whenever it caps the soft limit.
     */
    public static final long limitGap = minHardLimit - minSoftLimit;
    public static final long maxHardLimit = 64L * SizeConstants.MEGABYTE;
    /**
     * One gap below the 64 MB hard ceiling, so the highest soft limit still leaves the same
     * headroom as the defaults.
     */
    public static final long maxSoftLimit = maxHardLimit - limitGap;
    /**
     * Set true once the soft-limit broadcast has been sent; while it stays true, later soft-limit
     * crossings send nothing.
     */
    public static boolean exportPending = false;
    /**
     * Both limits start at their minimums until setLimits is called.
     */
    public static long softLimit = minSoftLimit;
    public static long hardLimit = minHardLimit;

    public DatabaseUtils() {

    }


    public static int getLastRecordId(SQLiteDatabase db, String table) {
        String query = "SELECT MAX(_id) FROM " + table;
        Cursor cursor = null;
        // Stays -1 when the query throws or returns no row, so callers can tell a failure from a
        // real id.
        int lastRecordID = -1;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToNext()) {
                lastRecordID = cursor.getInt(0);
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUDBUtilityFunctions", "Get Last Record from table failed: " + table + " msg:" + e.getMessage(), e);
        } finally {
            closeQuietly(cursor);
        }
        return lastRecordID;

    }

    /**
     * The hard limit is clamped first because the soft limit's cap depends on it. With gap G, a
     * hard limit of 100 MB is cut to 64 MB, and a soft limit of 70 MB is then cut to
     * min(maxSoftLimit, 64 MB - G), which is 64 MB - G. A soft limit below minSoftLimit is raised
     * to it without any check against the hard limit.
     */
    public static void setLimits(long softLimit,long hardLimit) {
        DatabaseUtils.hardLimit = hardLimit;
        if (DatabaseUtils.hardLimit < minHardLimit) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDBUtilityFunctions", MessageBuilder.start("Hard limit ").append(DatabaseUtils.hardLimit).append(
                    " less than minimum ").append(minHardLimit).toString(), null);
            DatabaseUtils.hardLimit = minHardLimit;
        } else if (DatabaseUtils.hardLimit > maxHardLimit) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDBUtilityFunctions", MessageBuilder.start("Hard limit ").append(DatabaseUtils.hardLimit).append(
                    " greater than maximum ").append(maxHardLimit).toString(), null);
            DatabaseUtils.hardLimit = maxHardLimit;
        }

        DatabaseUtils.softLimit = softLimit;
        if (DatabaseUtils.softLimit < minSoftLimit) {
            Diagnostics.logMessage(LogLevel.WARNING.low, "TUDBUtilityFunctions", MessageBuilder.start("Soft limit ").append(DatabaseUtils.softLimit).append(
                    " less than minimum ").append(minSoftLimit).toString(), null);
            DatabaseUtils.softLimit = minSoftLimit;
        } else {
            // For example, a hard limit of 20 MB allows a soft limit of at most 20 MB - G, even
            // though maxSoftLimit is higher.
            long sl = Math.min(maxSoftLimit, DatabaseUtils.hardLimit - limitGap);
            if (DatabaseUtils.softLimit > sl) {
                Diagnostics.logMessage(LogLevel.WARNING.low, "TUDBUtilityFunctions", MessageBuilder.start("Soft limit ").append(DatabaseUtils.softLimit).append(
                        " greater than maximum ").append(sl).toString(), null);
                DatabaseUtils.softLimit = sl;
            }
        }
    }

    /**
     * Closes a cursor without throwing an exception if it occurs.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            // Null or already closed cursors are skipped, so calling this twice on the same cursor
            // is harmless, as the callers here do.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.DEBUG.low, "TUDBUtilityFunctions", "Exception during cursor closure.", e);
        }
    }

    public static void clearDatabase(SQLiteDatabase mDatabase) {
        Cursor cursor = null;
        try {
            String query = "SELECT name FROM sqlite_master WHERE type='table'";
            // sqlite_sequence is handed to runOperation first, with the same arguments later used
            // for each data table.
            TnDatabaseHelper.runOperation(null, "sqlite_sequence", "TUDBUtilityFunctions", null, 3, null, null);
            cursor = mDatabase.rawQuery(query, null);
            ArrayList<String> temparray = new ArrayList<String>();

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String result = cursor.getString(0);
                    // The two metadata tables are left out of the list, so only the app's own
                    // tables are processed in the loop.
                    if ((result.equals("android_metadata") == false) && (result.equals("sqlite_sequence") == false))
                        temparray.add(result);
                    cursor.moveToNext();
                }
            }
            // The listing cursor is closed before the per-table calls run; the finally block's
            // second close does nothing.
            closeQuietly(cursor);

            if (temparray.size() > 0) {
                for (String tableName : temparray) {
                    TnDatabaseHelper.runOperation(null, tableName, "TUDBUtilityFunctions", null, 3, null, null);
                }
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.ERROR.high, "TUDBUtilityFunctions", "Clear DB failed: " + e.getMessage(), e);
        } finally {
            closeQuietly(cursor);
            // The database passed in is closed on both success and failure, so the caller must not
            // use it after this returns.
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }

    public static boolean checkAndTriggerExport(Context context) {
        int version = UtilityFunctions.targetSDKversion;
        long tempDumpSize = 0L;
        // The pending zip in the files directory counts toward the total, so a large unsent export
        // can push the database past its limits. For example, a 2 MB zip plus a 5 MB database is
        // compared as 7 MB.
        final String DWNPath = context.getFilesDir() + "/TEMPZIP.zip";
        File tempZip = new File(DWNPath);
        if (tempZip.exists()) tempDumpSize = tempZip.length();
        long database_size = context.getDatabasePath("TNData").length();
        long total_database_size = tempDumpSize + database_size;
        // At or past the hard limit, every call stores the pending-export preference, broadcasts
        // with the extra set to true and returns true, whatever exportPending holds.
        if (total_database_size >= hardLimit) {
            PreferenceStore.setBooleanPreference(SdkState.appContext,"Pending_Export",true);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("tusdk_1");
                        broadcastIntent.putExtra("tusdk_2", true);
                        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
                        broadcasts.sendBroadcast(broadcastIntent);

            return true;
        } else if (total_database_size >= softLimit) {
            // Between the limits, the broadcast carries false and is sent only while exportPending
            // is false; this branch always returns false.
            if (exportPending == false) {
                Intent triggerIntent = new Intent();
                triggerIntent.setAction("tusdk_1");
                triggerIntent.putExtra("tusdk_2", false);
                LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
                broadcasts.sendBroadcast(triggerIntent);
                exportPending = true;
            }
        }
        return false;
    }

    public static boolean canExport(CollectionTrigger trigger, Context context)
    {
        // These three triggers are allowed without a size check or broadcast. For any other
        // trigger, export is refused only when the hard limit has been reached.
        if(trigger == CollectionTrigger.ConnectionEnd || trigger == CollectionTrigger.ExportStart || trigger == CollectionTrigger.OnStop) return true;
        return !checkAndTriggerExport(context);
    }

    /*
     * returns  0 if DataBase Tables are not empty
     * returns -1 if there's a database error or no data tables
     * returns -2 if there's less than 3 tables are there in the DB
     * returns +1 if the DataBase file exists but is empty
     */
    public static int isDatabaseEmpty(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            // The count includes android_metadata and sqlite_sequence, so three tables can mean as
            // few as one data table.
            if (cursor != null && cursor.getCount() >= 3) {
                ArrayList<String> temparray = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String result = cursor.getString(0);
                        if ((result.equals("android_metadata") == false) && (result.equals("sqlite_sequence") == false))
                            temparray.add(result);
                        cursor.moveToNext();
                    }
                }
                closeQuietly(cursor);
                // Cleared so the finally block does not try to close the cursor again.
                cursor = null;
                if (temparray.size() > 0) {
                    for (String tableName : temparray) {
                        // Returns 0 at the first table holding rows. A table whose count fails
                        // reads as 0 rows, so failed counts make the database look empty.
                        if (countRows(database, tableName) > 0)
                            return 0;
                    }
                    return 1;
                } else
                    return -1;
            } else
                Diagnostics.logMessage(LogLevel.WARNING.high, "TUDBUtilityFunctions", "DB contains: less than 3 tables but should have 7 tables.", null);
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUDBUtilityFunctions", "Is DB Empty query failed: " + e.getMessage(), e);
            return -1;
        } finally {
            closeQuietly(cursor);
        }

        // Reached only when the query returned fewer than three tables or a null cursor.
        return -2;
    }

    public static int countRows(SQLiteDatabase db, String table) {
        String query = "SELECT COUNT(*) FROM " + table;
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToNext()) {
                // The count stays 0 when the query fails or yields no row.
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.WARNING.high, "TUDBUtilityFunctions", "Get Total count from table " + table + " failed: " + e.getMessage(), e);
        } finally {
            closeQuietly(cursor);
        }
        return count;
    }
}
