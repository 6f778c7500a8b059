package app.telemetry;

import android.content.ContentValues;

import java.util.List;

/**
 * Row access to the tables that a TableEntity maps: SqliteRecordStore over an SQLiteOpenHelper.
 */
public interface RecordDao {
    void insert(TableEntity tableEntity, ContentValues contentValues);

    long update(TableEntity<?> tableEntity, ContentValues contentValues, long id);

    List selectAll(TableEntity tableEntity);

    List selectDistinctTaskIds(TableEntity tableEntity, List columns, List values);

    int deleteByIds(TableEntity<?> tableEntity, List<Long> ids);

    int deleteWhereIn(TableEntity<?> tableEntity, String column, List<String> values);

    <T> List<T> selectWhere(TableEntity<T> tableEntity, List<String> columns, List<String> values);

    int deleteOlderThan(TableEntity<?> tableEntity, long timeInMillis);

    <T> T selectById(TableEntity<T> tableEntity, long id);
}
