/*
 * Stores and queries entity rows in SQLite through an SQLiteOpenHelper. Each TableEntity supplies
 * its table name via getLogTag and turns cursor rows into objects via fromCursor. Filters are SQL
 * strings holding only "?" placeholders, with the values passed separately as selection arguments;
 * buildWhereClause joins column tests with AND, and buildPlaceholders joins one column's tests
 * with OR. Reads use the readable database and writes the writable one. Cursors are closed through
 * closeFinally, also when reading throws.
 */
package app.telemetry;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.io.CloseableKt;

public final class SqliteRecordStore implements RecordDao {
    /**
     * The methods ask this helper for a database on each call rather than holding one open.
     */
    public final SQLiteOpenHelper database;

    public SqliteRecordStore(SQLiteOpenHelper helper) {
        this.database = helper;
    }

    // Runs a DISTINCT query on one column and hands every row to the handler.
    public final List<Long> queryDistinctColumn(TableEntity<?> tableEntity, String column, List<String> columns, List<String> values, Function1<? super Cursor, Unit> rowHandler) {
        List<Long> result = new ArrayList<>();
        List<String> distinctColumns = new ArrayList<>();
        distinctColumns.addAll(CollectionsKt.listOf(column));
        String[] selectedColumns = distinctColumns.toArray(new String[0]);
        // With no filter columns or values the clause is null, so every row is scanned; the values
        // double as the arguments, one per "?".
        String whereClause = buildWhereClause(columns, values);
        List<String> argList = new ArrayList<>();
        argList.addAll(values);
        String[] selectionArgs = argList.toArray(new String[0]);
        // The first argument makes the query DISTINCT. Rows come back
        // ordered by "id".
        Cursor query = this.database.getReadableDatabase().query(true, tableEntity.getLogTag(), selectedColumns, whereClause, selectionArgs, null, null, "id", null);
        if (query != null) {
            try {
                // An empty result leaves moveToFirst false, so the handler is never called.
                if (query.moveToFirst()) {
                    while (true) {
                        rowHandler.invoke(query);
                        if (!query.moveToNext()) {
                            break;
                        }
                    }
                }
                Unit voidResult = Unit.INSTANCE;
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(query, error);
                }
            }
            CloseableKt.closeFinally(query, null);
        }
        return result;
    }

    public final String buildWhereClause(List<String> columns, List<String> values) {
        // Either list being empty yields null, which the query methods pass on as no WHERE clause.
        if (columns.isEmpty() || values.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (Object next : columns) {
            int nextIndex = index + 1;
            // Guards the running index against int overflow, which would turn it negative on a
            // list longer than Integer.MAX_VALUE.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            builder.append(((String) next) + " = ?");
            // Every test but the last is followed by " AND ", so ["a", "b"] gives "a = ? AND b =
            // ?".
            if (index < columns.size() - 1) {
                builder.append(" AND ");
            }
            index = nextIndex;
        }
        return builder.toString();
    }

    @Override
    public final void insert(TableEntity tableEntity, ContentValues contentValues) {
        // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE: a row clashing on a unique key
        // is deleted and the new one inserted.
        this.database.getWritableDatabase().insertWithOnConflict(tableEntity.getLogTag(), null, contentValues, 5);
    }

    @Override
    public final long update(TableEntity<?> tableEntity, ContentValues contentValues, long id) {
        SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        String tableName = tableEntity.getLogTag();
        String[] args = {String.valueOf(id)};
        // Returns the number of rows changed, 0 when no row has this id.
        return writableDatabase.update(tableName, contentValues, "id=?", args);
    }

    @Override
    public final List selectAll(TableEntity tableEntity) {
        List result = new ArrayList();
        // Reads one value per distinct "task_name" across the whole table, since both filter lists
        // are empty.
        queryDistinctColumn(tableEntity, "task_name", CollectionsKt.emptyList(), CollectionsKt.emptyList(), new CursorRowCollector(tableEntity, result));
        return result;
    }

    @Override
    public final List selectDistinctTaskIds(TableEntity tableEntity, List columns, List values) {
        List result = new ArrayList();
        // Reads distinct "task_id" values, narrowed by the given column and value pairs.
        queryDistinctColumn(tableEntity, "task_id", columns, values, new CursorRowHandler(tableEntity, result));
        return result;
    }

    @Override
    public final int deleteByIds(TableEntity<?> tableEntity, List<Long> ids) {
        // Returns 0 without touching the database when there is nothing to delete.
        if (ids.isEmpty()) {
            return 0;
        }
        List<String> idStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));
        Iterator<Long> iterator = ids.iterator();
        while (iterator.hasNext()) {
            idStrings.add(String.valueOf(iterator.next().longValue()));
        }
        List<String> argList = new ArrayList<>();
        argList.addAll(idStrings);
        String[] args = argList.toArray(new String[0]);
        // For ids [4, 7] this yields "id=? OR id=?" with arguments {"4", "7"}.
        String placeholders = buildPlaceholders("id", args.length);
        return this.database.getWritableDatabase().delete(tableEntity.getLogTag(), placeholders, args);
    }

    @Override
    public final int deleteWhereIn(TableEntity<?> tableEntity, String column, List<String> values) {
        // An empty list returns early; otherwise the clause would be an empty string.
        if (values.isEmpty()) {
            return 0;
        }
        List<String> argList = new ArrayList<>();
        argList.addAll(values);
        String[] args = argList.toArray(new String[0]);
        String placeholders = buildPlaceholders(column, args.length);
        return this.database.getWritableDatabase().delete(tableEntity.getLogTag(), placeholders, args);
    }

    @Override
    public final <T> List<T> selectWhere(TableEntity<T> tableEntity, List<String> columns, List<String> values) {
        List<T> result = new ArrayList<>();
        String whereClause = buildWhereClause(columns, values);
        List<String> argList = new ArrayList<>();
        argList.addAll(values);
        String[] args = argList.toArray(new String[0]);
        // Unlike queryDistinctColumn, all columns are selected and each row is mapped through
        // fromCursor, ordered by "id".
        Cursor query = this.database.getReadableDatabase().query(tableEntity.getLogTag(), null, whereClause, args, null, null, "id");
        if (query == null) {
            CloseableKt.closeFinally(query, null);
        } else {
            try {
                if (query.moveToFirst()) {
                    while (true) {
                        result.add(tableEntity.fromCursor(query));
                        if (!query.moveToNext()) {
                            break;
                        }
                    }
                }
                Unit voidResult = Unit.INSTANCE;
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(query, error);
                }
            }
            CloseableKt.closeFinally(query, null);
        }
        return result;
    }

    @Override
    public final int deleteOlderThan(TableEntity<?> tableEntity, long timeInMillis) {
        SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        String tableName = tableEntity.getLogTag();
        String[] args = {String.valueOf(timeInMillis)};
        // The comparison is strict: a row stamped exactly at timeInMillis is kept.
        return writableDatabase.delete(tableName, "time_in_millis<?", args);
    }

    @Override
    public final <T> T selectById(TableEntity<T> tableEntity, long id) {
        Cursor query = this.database.getReadableDatabase().query(tableEntity.getLogTag(), null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (query == null) {
            CloseableKt.closeFinally(query, null);
            return null;
        }
        T row;
        try {
            // Only the first row is mapped; with no match the result is null.
            row = query.moveToFirst() ? tableEntity.fromCursor(query) : null;
            Unit voidResult = Unit.INSTANCE;
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(query, error);
            }
        }
        CloseableKt.closeFinally(query, null);
        return row;
    }

    // Builds "column=? OR column=? ..." with one placeholder per value.
    public final String buildPlaceholders(String column, int count) {
        // A single value skips the loop; a count of 0 or less gives an empty string, which is why
        // both delete methods return early on empty input.
        if (count == 1) {
            return Joiner.concat(column, "=?");
        }
        StringBuilder builder = new StringBuilder();
        int index = 0;
        while (index < count) {
            builder.append(column + "=?");
            if (index < count - 1) {
                builder.append(" OR ");
            }
            index++;
        }
        return builder.toString();
    }
}
