package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import android.preference.PreferenceManager;

import com.evlalor.londontubelive.controllers.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The station database: the asset copied over an older file when the app's version went up. */
@RunWith(RobolectricTestRunner.class)
public class TransitDatabaseTest {

    @Test
    public void olderDatabaseIsReplacedFromAssetsAfterAnAppUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        writeOlderDatabase(context);
        assertTrue(TransitDatabase.isDatabaseReady(context));
        // the previous app version, saved by its last start
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_number", 0).commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        TransitDatabase database = TransitDatabase.getInstance(context);
        assertEquals("Bakerloo", database.getLine(1).getName());
        assertEquals("Oxford Circus", database.getStation(28).getName());
        assertEquals(7, database.getReadableDatabase().getVersion());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("version_number", 0));
    }

    @Test
    public void olderDatabaseOpenedBeforeTheAppStartIsReplacedWhole() {
        Context context = RuntimeEnvironment.getApplication();
        TransitDatabase.copyFromAssets(context);
        writeOlderDatabase(context);

        // the helper's own upgrade, as when a screen reads stations before MainActivity copied
        TransitDatabase database = TransitDatabase.getInstance(context);
        assertEquals("Bakerloo", database.getLine(1).getName());
        assertEquals("Oxford Circus", database.getStation(28).getName());
    }

    private static void writeOlderDatabase(Context context) {
        File file = context.getDatabasePath("ltl.dat");
        file.getParentFile().mkdirs();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE lines (id INTEGER PRIMARY KEY, name TEXT)");
        old.execSQL("INSERT INTO lines VALUES (1, 'Old line')");
        old.setVersion(6);
        old.close();
    }
}
