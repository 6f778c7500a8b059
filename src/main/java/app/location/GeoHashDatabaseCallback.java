package app.location;

import de.geo.truth.components.room.GtDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates, drops, opens and validates the ghd table and its three indexes.
 */
public final class GeoHashDatabaseCallback extends d1.s_2.b_2 {
    public final GtDatabase_Impl database;

    public GeoHashDatabaseCallback(GtDatabase_Impl gtDatabase) {
        super(4);
        database = gtDatabase;
    }

    @Override
    public final void a(h1.g_2 db) {
        db.G("CREATE TABLE IF NOT EXISTS `ghd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cc` TEXT NOT NULL, `gh` TEXT NOT NULL, `pc` TEXT, `ca` INTEGER NOT NULL)");
        // gh is unique, so the table holds at most one row per hash string.
        db.G("CREATE UNIQUE INDEX IF NOT EXISTS `index_ghd_gh` ON `ghd` (`gh`)");
        db.G("CREATE INDEX IF NOT EXISTS `index_ghd_ca` ON `ghd` (`ca`)");
        db.G("CREATE INDEX IF NOT EXISTS `index_ghd_pc` ON `ghd` (`pc`)");
        db.G("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must change together with any change to the statements above
        // and to the expected schema in g.
        db.G("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91d661957400b039d418a75d01fb3078')");
    }

    @Override
    public final void b(h1.g_2 db) {
        // Destructive path: every ghd row is lost before the destructive-migration callbacks run.
        db.G("DROP TABLE IF EXISTS `ghd`");
        List callbacks = GtDatabase_Impl.getCallbacksForDestructiveMigration(database);
        if (callbacks != null) {
            for (d1.q_2.b_2 callback : (List<d1.q_2.b_2>) callbacks) {
                callback.b(db);
            }
        }
    }

    @Override
    public final void c(h1.g_2 db) {
        List callbacks = GtDatabase_Impl.getCallbacksForCreate(database);
        if (callbacks != null) {
            for (d1.q_2.b_2 callback : (List<d1.q_2.b_2>) callbacks) {
                callback.a(db);
            }
        }
    }

    @Override
    public final void d(h1.g_2 db) {
        // The database is attached and the invalidation tracker set up before the open callbacks
        // run, so those callbacks see an initialised database.
        GtDatabase_Impl.setDatabase(database, db);
        GtDatabase_Impl.initInvalidationTracker(database, db);
        List callbacks = GtDatabase_Impl.getCallbacksForOpen(database);
        if (callbacks != null) {
            for (d1.q_2.b_2 callback : (List<d1.q_2.b_2>) callbacks) {
                callback.c(db);
            }
        }
    }

    @Override
    public final void e(h1.g_2 db) {
    }

    @Override
    public final void f(h1.g_2 db) {
        f1.b_2.a(db);
    }

    @Override
    public final d1.s_2.c_2 g(h1.g_2 db) {
        // These column entries must mirror the CREATE TABLE statement. pc is the only nullable
        // column, and id alone carries primary-key position 1.
        HashMap<String, f1.e_2.a_2> hashMap = new HashMap<>(5);
        hashMap.put("id", new f1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        hashMap.put("cc", new f1.e_2.a_2("cc", "TEXT", true, 0, null, 1));
        hashMap.put("gh", new f1.e_2.a_2("gh", "TEXT", true, 0, null, 1));
        hashMap.put("pc", new f1.e_2.a_2("pc", "TEXT", false, 0, null, 1));
        hashMap.put("ca", new f1.e_2.a_2("ca", "INTEGER", true, 0, null, 1));
        HashSet<f1.e_2.c_2> hashSet = new HashSet<>(0);
        HashSet<f1.e_2.e_3> hashSet2 = new HashSet<>(3);
        hashSet2.add(new f1.e_2.e_3("index_ghd_gh", true, Arrays.asList(new String[]{"gh"}), Arrays.asList(new String[]{"ASC"})));
        hashSet2.add(new f1.e_2.e_3("index_ghd_ca", false, Arrays.asList(new String[]{"ca"}), Arrays.asList(new String[]{"ASC"})));
        hashSet2.add(new f1.e_2.e_3("index_ghd_pc", false, Arrays.asList(new String[]{"pc"}), Arrays.asList(new String[]{"ASC"})));
        f1.e_2 expected = new f1.e_2("ghd", hashMap, hashSet, hashSet2);
        f1.e_2 existing = f1.e_2.a(db, "ghd");
        // On mismatch, the returned message lists both the expected and the found table so the
        // difference can be read off.
        if (expected.equals(existing)) {
            return new d1.s_2.c_2(true, null);
        }
        StringBuilder stringBuilder = new StringBuilder("ghd(de.geo.truth.internal.room.GeoHashData).\n Expected:\n");
        stringBuilder.append(expected);
        stringBuilder.append("\n Found:\n");
        stringBuilder.append(existing);
        return new d1.s_2.c_2(false, stringBuilder.toString());
    }
}
