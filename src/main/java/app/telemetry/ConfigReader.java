package app.telemetry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyleren.sdk.framework.SdkState;

/**
 * Opens the SDK's database ("TNData" through TnDatabaseHelper) into SdkState, and drops or
 * rebuilds it when the SDK decides its content can no longer be used.
 */
public final class ConfigReader {
    public static final Object lock = new Object();

    /**
     * Opens the database unless SdkState already holds an open one. Returns false when it cannot
     * be opened; the reason is logged.
     */
    public static boolean openDatabase(boolean reopen) {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SdkState.database;
                if (database != null && database.isOpen()) {
                    return true;
                }
                Context context = SdkState.appContext;
                if (context == null) {
                    return false;
                }
                if (TnDatabaseHelper.instance == null) {
                    TnDatabaseHelper.instance = new TnDatabaseHelper(context);
                }
                SdkState.telemetryRecorder = TnDatabaseHelper.instance;
                SdkState.database = TnDatabaseHelper.instance.getWritableDatabase();
                Logger.info("TNAT_DB_Helper", reopen ? "DB reopened" : "DB opened");
                return SdkState.database != null;
            } catch (Exception e) {
                Logger.logException("TNAT_DB_Helper", "Error opening DB", e);
                SdkState.database = null;
                return false;
            }
        }
    }

    /**
     * Closes the database, deletes its file and opens a new, empty one.
     */
    public static boolean rebuildDatabase() {
        synchronized (lock) {
            SdkState.database = null;
            TnDatabaseHelper.closeInstance();
            Context context = SdkState.appContext;
            if (context != null) {
                context.deleteDatabase("TNData");
            }
            return openDatabase(false);
        }
    }

    /**
     * True when the table holds no rows, or when the database cannot be opened.
     */
    public static boolean isEmpty(String table) {
        SQLiteDatabase database = SdkState.getDatabase();
        return database == null || DatabaseUtils.countRows(database, table) == 0;
    }

    public static void dropTables(SQLiteDatabase db) {
        for (DbTable table : DbTable.values()) {
            db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
        }
    }
}
