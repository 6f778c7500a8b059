package de.geo.truth.components.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.location.GeoHashDatabaseCallback;
import app.location.GhdDao;
import app.location.GhdDaoImpl;

/**
 * Room's implementation of GtDatabase, which Room.databaseBuilder finds by this name. Its schema
 * delegate is GeoHashDatabaseCallback, which reaches the database's state through the static
 * accessors below.
 */
public final class GtDatabase_Impl extends GtDatabase {
    private volatile GhdDao _ghdDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config,
                new GeoHashDatabaseCallback(this),
                "91d661957400b039d418a75d01fb3078", "91d661957400b039d418a75d01fb3078");
        SupportSQLiteOpenHelper.Configuration configuration =
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name)
                        .callback(callback)
                        .build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, java.util.Set<String>>(0), "ghd");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `ghd`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(GhdDao.class, GhdDaoImpl.getRequiredConverters());
        return converters;
    }

    @Override
    public GhdDao ghdDao() {
        if (_ghdDao != null) {
            return _ghdDao;
        }
        synchronized (this) {
            if (_ghdDao == null) {
                _ghdDao = new GhdDaoImpl(this);
            }
            return _ghdDao;
        }
    }

    public static List<? extends Callback> getCallbacksForDestructiveMigration(GtDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbacksForCreate(GtDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends Callback> getCallbacksForOpen(GtDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static void setDatabase(GtDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }

    public static void initInvalidationTracker(GtDatabase_Impl database, SupportSQLiteDatabase db) {
        database.internalInitInvalidationTracker(db);
    }
}
