/*
 * Holds a context, database handle, path, enabled flag and the fixed table name "TNData".
 */
package app.telemetry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class TrafficDataStore {

    public final Context context;

    public final String tableName;

    public final SQLiteDatabase database;

    public final String path;

    public final boolean enabled;

    public TrafficDataStore(
            Context context,
            SQLiteDatabase database,
            String path,
            boolean enabled
    ) {
        this.context = context;
        // The table name is not a constructor argument. Every instance uses "TNData".
        this.tableName = "TNData";
        this.database = database;
        this.path = path;
        this.enabled = enabled;
    }

}
