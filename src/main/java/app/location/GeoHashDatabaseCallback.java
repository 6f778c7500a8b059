/*
 * Room open-helper delegate for schema version 4 of a database with one table, ghd. The table has
 * an autoincrement id, non-null cc and gh text, nullable pc text and a non-null integer ca. Room
 * calls createAllTables on a fresh file, dropAllTables before a destructive migration, and
 * onValidateSchema after migrating to compare the live table with the expected shape. The
 * lifecycle methods forward to callbacks registered on the owning GtDatabase_Impl. onOpen first
 * hands the open connection to that database and starts its invalidation tracker.
 */
package app.location;

import de.geo.truth.components.room.GtDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class GeoHashDatabaseCallback extends androidx.room.RoomOpenHelper.Delegate {
    public final GtDatabase_Impl database;

    public GeoHashDatabaseCallback(GtDatabase_Impl gtDatabase) {
        // 4 is the schema version Room compares with the file's stored version when it chooses
        // between create, migrate and open.
        super(4);
        database = gtDatabase;
    }

    @Override
    public final void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run more than once. Column types and nullability
        // must match onValidateSchema, or validation fails after a migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ghd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cc` TEXT NOT NULL, `gh` TEXT NOT NULL, `pc` TEXT, `ca` INTEGER NOT NULL)");
        // The index is unique on gh, so inserting a second row with an existing geohash fails
        // unless the insert uses a conflict strategy.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ghd_gh` ON `ghd` (`gh`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_ca` ON `ghd` (`ca`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_pc` ON `ghd` (`pc`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash that Room checks on open. It must change whenever the
        // table definitions change.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91d661957400b039d418a75d01fb3078')");
    }

    @Override
    public final void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `ghd`");
        // Listeners are notified only after the table is dropped. A null list means none were
        // registered.
        List callbacks = GtDatabase_Impl.getCallbacksForDestructiveMigration(database);
        if (callbacks != null) {
            for (androidx.room.RoomDatabase.Callback callback : (List<androidx.room.RoomDatabase.Callback>) callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public final void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        List callbacks = GtDatabase_Impl.getCallbacksForCreate(database);
        if (callbacks != null) {
            for (androidx.room.RoomDatabase.Callback callback : (List<androidx.room.RoomDatabase.Callback>) callbacks) {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public final void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The connection is set on the owning database first, then its invalidation tracker is
        // started, and only then are open callbacks notified.
        GtDatabase_Impl.setDatabase(database, db);
        GtDatabase_Impl.initInvalidationTracker(database, db);
        List callbacks = GtDatabase_Impl.getCallbacksForOpen(database);
        if (callbacks != null) {
            for (androidx.room.RoomDatabase.Callback callback : (List<androidx.room.RoomDatabase.Callback>) callbacks) {
                callback.onOpen(db);
            }
        }
    }

    @Override
    public final void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
    }

    @Override
    public final void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before any migration runs.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public final androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Column arguments are name, type, not-null, primary-key position (1 for id, 0 for the
        // others), default value, and a marker saying the column is defined by the entity.
        HashMap<String, androidx.room.util.TableInfo.Column> hashMap = new HashMap<>(5);
        hashMap.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        hashMap.put("cc", new androidx.room.util.TableInfo.Column("cc", "TEXT", true, 0, null, 1));
        hashMap.put("gh", new androidx.room.util.TableInfo.Column("gh", "TEXT", true, 0, null, 1));
        hashMap.put("pc", new androidx.room.util.TableInfo.Column("pc", "TEXT", false, 0, null, 1));
        hashMap.put("ca", new androidx.room.util.TableInfo.Column("ca", "INTEGER", true, 0, null, 1));
        HashSet<androidx.room.util.TableInfo.ForeignKey> hashSet = new HashSet<>(0);
        HashSet<androidx.room.util.TableInfo.Index> hashSet2 = new HashSet<>(3);
        hashSet2.add(new androidx.room.util.TableInfo.Index("index_ghd_gh", true, Arrays.asList(new String[]{"gh"}), Arrays.asList(new String[]{"ASC"})));
        hashSet2.add(new androidx.room.util.TableInfo.Index("index_ghd_ca", false, Arrays.asList(new String[]{"ca"}), Arrays.asList(new String[]{"ASC"})));
        hashSet2.add(new androidx.room.util.TableInfo.Index("index_ghd_pc", false, Arrays.asList(new String[]{"pc"}), Arrays.asList(new String[]{"ASC"})));
        androidx.room.util.TableInfo expected = new androidx.room.util.TableInfo("ghd", hashMap, hashSet, hashSet2);
        androidx.room.util.TableInfo existing = androidx.room.util.TableInfo.read(db, "ghd");
        // TableInfo equality compares columns, foreign keys and indices. Any drift, such as a
        // missing index_ghd_pc, fails validation.
        if (expected.equals(existing)) {
            return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
        }
        // The failure message holds both the expected and the found table info, so the mismatch
        // can be read in the migration error.
        StringBuilder stringBuilder = new StringBuilder("ghd(de.geo.truth.internal.room.GeoHashData).\n Expected:\n");
        stringBuilder.append(expected);
        stringBuilder.append("\n Found:\n");
        stringBuilder.append(existing);
        return new androidx.room.RoomOpenHelper.ValidationResult(false, stringBuilder.toString());
    }
}
