package de.geo.truth.components.room;

import androidx.room.RoomDatabase;

import app.location.DatabaseProvider;
import app.location.GhdDao;

/**
 * The location SDK's Room database "gt-db": the geohash table ghd (schema version 4).
 */
public abstract class GtDatabase extends RoomDatabase implements DatabaseProvider {
    public abstract GhdDao ghdDao();

    @Override
    public GhdDao getDao() {
        return ghdDao();
    }
}
