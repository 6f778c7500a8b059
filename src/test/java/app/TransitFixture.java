package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.core.AppPrefs;
import app.core.TransitDatabase;
import app.core.TubeApi;
import loopback.TransitDataServer;

/**
 * A small network for the transit tests: five stations on the Bakerloo and Victoria lines, given
 * to the loopback server and written as the station database (ltl.dat) the app reads.
 */
public class TransitFixture {
    public static final int BST = 1, OXC = 2, PIC = 3, GPK = 4, VIC = 5;
    public static final int BAKERLOO = 1, VICTORIA = 2;

    public final TransitDataServer.Data data = new TransitDataServer.Data()
            .station(BST, "BST", "Baker Street").station(OXC, "OXC", "Oxford Circus")
            .station(PIC, "PIC", "Piccadilly Circus").station(GPK, "GPK", "Green Park")
            .station(VIC, "VIC", "Victoria")
            .line(BAKERLOO, "Bakerloo", "B36305", 7, "Southbound", "Northbound", "BST 2 OXC 2 PIC")
            .line(VICTORIA, "Victoria", "0098D4", 8, "Southbound", "Northbound", "OXC 2 GPK 2 VIC");
    public TransitDataServer server;

    /** Starts the server and points the app at it. */
    public TransitFixture start(Context context) throws Exception {
        server = TransitDataServer.start(data);
        server.trustOnThisJvm();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(TubeApi.URL_SETTING, server.baseUrl()).commit();
        return this;
    }

    public void stop() {
        if (server != null) server.stop();
    }

    /** Writes the stations and lines (and best-carriage rows: lineID, stationID, exitToLine, direction, carriage). */
    public static void writeDatabase(Context context, Object[]... carriages) throws Exception {
        // The helper is a process-wide singleton; the next caller opens this file.
        Field instance = TransitDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((TransitDatabase) instance.get(null)).close();
        instance.set(null, null);
        File file = context.getDatabasePath("ltl.dat");
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE stations (id INTEGER PRIMARY KEY, stationCode TEXT, name TEXT, carPark INTEGER,"
                + " cashMachines INTEGER, toilets INTEGER, waitingRoom INTEGER, latitude REAL, longitude REAL)");
        db.execSQL("CREATE TABLE lines (id INTEGER PRIMARY KEY, name TEXT, lineCode TEXT, lineCode3Chars TEXT,"
                + " color TEXT, numberOfCars INTEGER)");
        db.execSQL("CREATE TABLE linesInStation (stationID INTEGER, lineID INTEGER)");
        db.execSQL("CREATE TABLE zonesInStation (stationID INTEGER, zone TEXT)");
        db.execSQL("CREATE TABLE bestCarriage (bestID INTEGER PRIMARY KEY, lineID INTEGER, stationID INTEGER,"
                + " exitToLine INTEGER, direction TEXT, carriageNumber INTEGER)");
        Object[][] stations = { { BST, "BST", "Baker Street" }, { OXC, "OXC", "Oxford Circus" },
                { PIC, "PIC", "Piccadilly Circus" }, { GPK, "GPK", "Green Park" }, { VIC, "VIC", "Victoria" } };
        for (Object[] s : stations) {
            db.execSQL("INSERT INTO stations VALUES (?, ?, ?, 0, 0, 0, 0, 51.5, -0.14)", s);
            db.execSQL("INSERT INTO zonesInStation VALUES (?, '1')", new Object[] { s[0] });
        }
        db.execSQL("INSERT INTO lines VALUES (1, 'Bakerloo', 'B', 'BAK', 'B36305', 7)");
        db.execSQL("INSERT INTO lines VALUES (2, 'Victoria', 'V', 'VIC', '0098D4', 8)");
        int[][] served = { { BST, 1 }, { OXC, 1 }, { OXC, 2 }, { PIC, 1 }, { GPK, 2 }, { VIC, 2 } };
        for (int[] s : served) db.execSQL("INSERT INTO linesInStation VALUES (?, ?)", new Object[] { s[0], s[1] });
        for (Object[] c : carriages)
            db.execSQL("INSERT INTO bestCarriage (lineID, stationID, exitToLine, direction, carriageNumber) VALUES (?, ?, ?, ?, ?)", c);
        db.setVersion(7);
        db.close();
        // The app copies the bundled database over it only on a new app version.
        AppPrefs.saveVersionNumber(context);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Network calls refuse the main thread, which the test runs on. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }
}
