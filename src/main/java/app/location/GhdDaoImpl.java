/*
 * Stores and queries rows of the ghd table through Room. Records are upserted in bulk, looked up
 * by a list of gh values, and pruned either by age (ca below a cutoff) or by count (keeping the
 * rows with the newest ca). Each write runs in its own transaction on the shared RoomDatabase. The
 * cached delete statements are acquired, bound and executed, then released in a finally block so
 * the next call can reuse them.
 */
package app.location;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class GhdDaoImpl implements GhdDao {

    /**
     * Database that every statement runs against; its transactions wrap each write.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<GhdRecord> __insertionAdapterOfGhdRecord;
    private final EntityDeletionOrUpdateAdapter<GhdRecord> __deletionAdapterOfGhdRecord;
    /**
     * These statements are compiled once and reused across calls through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;
    private final SharedSQLiteStatement __preparedStmtOfDeleteExcess;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public GhdDaoImpl(RoomDatabase database) {
        super();
        this.__db = database;
        this.__insertionAdapterOfGhdRecord = new EntityInsertionAdapter<GhdRecord>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a record that has not been saved
                // gets a key assigned on insert. A nonzero id such as 42 replaces the existing row
                // 42 because of OR REPLACE.
                return "INSERT OR REPLACE INTO `ghd` (`id`,`cc`,`gh`,`pc`,`ca`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GhdRecord entity) {
                // Parameter positions 1 to 5 follow the column list in the query. Nullable text
                // fields are bound with bindNull rather than as a null string.
                statement.bindLong(1, entity.getId());
                if (entity.getCountryCode() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCountryCode());
                }
                if (entity.getGeohash() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getGeohash());
                }
                if (entity.getPostalCode() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getPostalCode());
                }
                statement.bindLong(5, entity.getCreatedAt());
            }
        };
        this.__deletionAdapterOfGhdRecord = new EntityDeletionOrUpdateAdapter<GhdRecord>(database) {
            @Override
            public String createQuery() {
                // Deletion matches on id alone, so the record's other fields are ignored.
                return "DELETE FROM `ghd` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GhdRecord entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The comparison is strict, so a row whose ca equals the cutoff is kept.
                return "DELETE FROM ghd WHERE ca < ?";
            }
        };
        this.__preparedStmtOfDeleteExcess = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Keeps the maxRows rows with the largest ca and deletes the rest. For example, 10
                // rows with a limit of 3 delete 7. A limit of 0 empties the table, and a negative
                // LIMIT means no limit in SQLite, so nothing is deleted.
                return "DELETE FROM ghd WHERE id NOT IN (SELECT id FROM ghd ORDER BY ca DESC LIMIT ?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row without a condition.
                return "DELETE FROM ghd";
            }
        };
    }

    @Override
    public int deleteOlderThan(long cutoffTimestamp) {
        // Room guard against running this blocking write inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfDeleteOlderThan.acquire();
        statement.bindLong(1, cutoffTimestamp);
        try {
            this.__db.beginTransaction();
            try {
                // Returns the number of rows deleted. The change commits only because
                // setTransactionSuccessful runs before endTransaction.
                int result = statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return result;
            } finally {
                // If the update throws before it is marked successful, endTransaction rolls it
                // back.
                this.__db.endTransaction();
            }
        } finally {
            // Releasing in the outer finally returns the shared statement even when the
            // transaction fails.
            this.__preparedStmtOfDeleteOlderThan.release(statement);
        }
    }

    @Override
    public int deleteExcess(long maxRows) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfDeleteExcess.acquire();
        statement.bindLong(1, maxRows);
        try {
            this.__db.beginTransaction();
            try {
                int result = statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return result;
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteExcess.release(statement);
        }
    }

    /**
     * No type converters are needed because every column maps to a long or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public List<Long> insertAll(List<GhdRecord> records) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per record, in input order. The shared transaction makes the
            // batch all-or-nothing: if any insert throws, the whole batch is rolled back.
            List<Long> result = this.__insertionAdapterOfGhdRecord.insertAndReturnIdsList(records);
            this.__db.setTransactionSuccessful();
            return result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<GhdRecord> findByGateways(List<String> gateways) {
        // The IN list is built per call because its placeholder count equals the list size; for
        // example, two gateways give gh IN (?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM ghd WHERE gh IN (");
        final int _inputSize = gateways.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // Rows whose pc is NULL or empty are excluded from the result.
        _stringBuilder.append(") and pc IS NOT NULL and pc != ''");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : gateways) {
            // A null entry binds NULL, which matches no row, because NULL never compares equal
            // under IN.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.__db.assertNotSuspendingTransaction();
        // The cursor is used directly rather than copied first, with no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name, so SELECT * keeps working whatever the column order;
            // a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGhdCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
            final int _cursorIndexOfGghash = CursorUtil.getColumnIndexOrThrow(_cursor, "gh");
            final int _cursorIndexOfPc = CursorUtil.getColumnIndexOrThrow(_cursor, "pc");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ca");
            final List<GhdRecord> _result = new ArrayList<GhdRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpGhdCountryCode;
                // Nullable text columns map SQL NULL to Java null, while id and ca are read as
                // longs.
                if (_cursor.isNull(_cursorIndexOfGhdCountryCode)) {
                    _tmpGhdCountryCode = null;
                } else {
                    _tmpGhdCountryCode = _cursor.getString(_cursorIndexOfGhdCountryCode);
                }
                final String _tmpGghash;
                if (_cursor.isNull(_cursorIndexOfGghash)) {
                    _tmpGghash = null;
                } else {
                    _tmpGghash = _cursor.getString(_cursorIndexOfGghash);
                }
                final String _tmpPc;
                if (_cursor.isNull(_cursorIndexOfPc)) {
                    _tmpPc = null;
                } else {
                    _tmpPc = _cursor.getString(_cursorIndexOfPc);
                }
                final long _tmpCreatedAtEpochMillis;
                _tmpCreatedAtEpochMillis = _cursor.getLong(_cursorIndexOfCreatedAt);
                _result.add(new GhdRecord(_tmpId, _tmpGhdCountryCode, _tmpGghash, _tmpPc, _tmpCreatedAtEpochMillis));
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally happens even if reading
            // a row fails.
            _cursor.close();
            _statement.release();
        }
    }
}
