package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbTablesTest {
    private SQLiteDatabase db;

    @Before
    public void open() {
        db = SQLiteDatabase.create(null);
    }

    @After
    public void close() {
        db.close();
    }

    private Set<String> tables() {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void createTablesMakesEveryTableAndKeepsDeviceRowsWhenRunAgain() {
        DbTables.createTables(db);
        Set<String> names = tables();
        for (DbTable table : DbTable.values()) {
            assertTrue(table.getTableName(), names.contains(table.getTableName()));
        }
        assertNull(DbTables.failedTable);

        ContentValues row = DeviceTable.buildDeviceValues("uid-1", "device-1", 3600L, 0L, "UTC", 1000L, 2L,
                "maker", "model", "fp", "30", "product", "1920", "1080", 20240101, "boot", 8, "radio", 4096L,
                "kernel", "dev", "board", 1, 2, 30, "serial", 31, "tags", "user", "host", 1, "4096", "2048",
                "35", "phone", 0, 0, "inc", "L1", "8", "mb", "info", "15", 35000000, 1, "lib");
        assertTrue(db.insertOrThrow(DeviceTable.TABLE_NAME, null, row) > 0);

        DbTables.createTables(db);
        try (Cursor c = db.rawQuery("SELECT UID, T8, TD13, TD54 FROM Device", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("uid-1", c.getString(0));
            assertEquals(17, c.getInt(1));
            assertEquals("maker", c.getString(2));
            assertEquals("lib", c.getString(3));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void failedCreateIsRecordedAndClearedOnTheNextPass() {
        assertFalse(DbTables.createTable(db, "Broken", "CREATE TABLE Broken ("));
        assertEquals("Broken", DbTables.failedTable);

        DbTables.createTables(db);
        assertNull(DbTables.failedTable);
        assertNull(DbTables.failureStackTrace);
    }
}
