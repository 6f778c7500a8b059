/*
 * Base for mapping one row type to and from a database table through ContentValues and a Cursor.
 * Subclasses supply both conversions, the table name and a log tag. The string and long column
 * helpers return a default instead of failing: null or 0 for a missing column or a caught
 * exception.
 */
package app.telemetry;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class TableEntity<RowItem> {
    public abstract ContentValues toContentValues(RowItem data);

    public abstract RowItem fromCursor(Cursor cursor);

    public abstract String getTableName();

    public abstract String getLogTag();

    public final void logError(Exception e, String key) {
        getLogTag();
        e.getLocalizedMessage();
        SdkHolder.INSTANCE.getInstance().getClass();
    }

    public final String getStringColumn(String key, Cursor cursor) {
        String value = null;
        try {
            int columnIndex = cursor.getColumnIndex(key);
            // getColumnIndex returns -1 for an unknown column, which leaves the null default in
            // place.
            if (columnIndex >= 0) {
                value = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            logError(e, key);
        }
        return value;
    }

    /**
     * Returns 0 alike for a missing column, a caught exception and a stored 0, so callers can't
     * tell these cases apart.
     */
    public final long getLongColumn(String key, Cursor cursor) {
        long value = 0;
        try {
            int columnIndex = cursor.getColumnIndex(key);
            if (columnIndex >= 0) {
                value = cursor.getLong(columnIndex);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            logError(e, key);
        }
        return value;
    }

    /**
     * Has no try block, so cursor errors propagate. Only a stored value of exactly 1 is true, so 2
     * reads as false, and a missing column also gives false.
     */
    public final boolean getBooleanColumn(String key, Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(key);
        return columnIndex >= 0 && cursor.getLong(columnIndex) == 1;
    }
}
