package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteRecordStoreTest {
    private final TaskStatsTable table = new TaskStatsTable();
    private SQLiteOpenHelper helper;
    private SqliteRecordStore store;

    @Before
    public void open() {
        // the table as the entity declares it
        helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "records.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(table.getTableName());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        store = new SqliteRecordStore(helper);
    }

    @After
    public void close() {
        helper.close();
    }

    private void insert(String task, String date, int foregroundRuns) {
        ContentValues values = new ContentValues();
        values.put("task_name", task);
        values.put("consumption_date", date);
        values.put("foreground_execution_count", foregroundRuns);
        values.put("foreground_data_usage", "10");
        values.put("background_data_usage", "20");
        store.insert(table, values);
    }

    @Test
    public void insertedRowsReadBackUpdateAndDelete() {
        insert("download", "2024-01-01", 1);
        insert("upload", "2024-01-01", 2);
        insert("download", "2024-01-02", 3);

        assertEquals(Arrays.asList("download", "upload"), store.selectAll(table));

        List<UsageRow> downloads = store.selectWhere(table, Collections.singletonList("task_name"), Collections.singletonList("download"));
        assertEquals(2, downloads.size());
        assertEquals("2024-01-01", downloads.get(0).consumptionDate);
        assertEquals(3, downloads.get(1).foregroundExecutionCount);
        assertEquals("20", downloads.get(1).backgroundDataUsage);

        ContentValues change = new ContentValues();
        change.put("background_execution_count", 7);
        assertEquals(1L, store.update(table, change, downloads.get(0).id));
        assertEquals(7, ((UsageRow) store.selectById(table, downloads.get(0).id)).backgroundExecutionCount);

        assertEquals(2, store.deleteByIds(table, Arrays.asList(downloads.get(0).id, downloads.get(1).id)));
        assertNull(store.selectById(table, downloads.get(0).id));
        assertEquals(Collections.singletonList("upload"), store.selectAll(table));
    }
}
