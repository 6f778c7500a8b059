package app.location;

import android.content.Context;

import de.geo.truth.components.room.GtDatabase;

public interface DatabaseProvider {

    GhdDao getDao();

    /**
     * Shared holder, so every provider builds the database at most once per process.
     */
    DatabaseHolder INSTANCE = DatabaseHolder.instance;

    final class DatabaseHolder {
        static final DatabaseHolder instance = new DatabaseHolder();
        /**
         * Volatile, so the unlocked read sees a fully published instance.
         */
        private static volatile GtDatabase database;
        private static final Object lock = new Object();

        /**
         * Double-checked lock around the database instance.
         */
        public final GtDatabase getDatabase(Context context) {
            // Fast path: reads the field once without taking the lock.
            GtDatabase existing = database;
            if (existing != null) {
                return existing;
            }
            GtDatabase built;
            synchronized (lock) {
                // Checks again under the lock, so two threads that both missed the fast path still
                // build only one database.
                built = database;
                if (built == null) {
                    androidx.room.RoomDatabase created = androidx.room.Room.databaseBuilder(
                            context,
                            GtDatabase.class,
                            "gt-db").fallbackToDestructiveMigration()
                            .build();
                    // Published only after build() returns, so readers never see a half-built
                    // instance.
                    database = (GtDatabase) created;
                    built = (GtDatabase) created;
                }
            }
            return built;
        }

        private DatabaseHolder() { }
    }
}
