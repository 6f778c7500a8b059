/*
 * Serves station, line, best-carriage and first/last-train data from a prebuilt SQLite file that
 * copyFromAssets copies out of the app assets. Callers share one helper from getInstance. Each
 * query method runs a raw query, maps columns by name into model objects and closes its cursor in
 * finally, catching exceptions so callers get empty or partly filled results, or null. Lookups
 * nest: readStation calls getLine per linked line, and getFirstLastTubes calls getStation per row.
 * The overridden getReadableDatabase and onUpgrade together replace an outdated file with the
 * asset copy.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.model.ArrivalBoard;
import app.model.CarriageInfo;
import app.model.DaySchedule;
import app.model.Station;
import app.model.TrainTime;
import app.model.TubeLine;
import app.model.Zone;

/**
 * Singleton helper over a prebuilt SQLite file shipped in assets. Schema version 7 is passed to
 * the superclass, so opening a file with a lower stored version triggers onUpgrade, after which
 * getReadableDatabase overwrites the file from assets.
 */
public class TransitDatabase extends SQLiteOpenHelper {

    /**
     * Names both the file in the databases directory and the asset it is copied from.
     */
    private static String databaseName = "ltl.dat";
    /**
     * copyFromAssets replaces this after each copy, so getInstance then hands out a new helper.
     */
    private static TransitDatabase instance = null;

    /**
     * Kept so getReadableDatabase can read assets when it has to recopy the file.
     */
    private Context context;
    // Set by onUpgrade; getReadableDatabase then copies the asset over the file.
    private boolean upgradeFromAssets = false;

    private TransitDatabase(Context context) {
        super(context, databaseName, null, 7);
        this.context = context;
    }

    private static File getDatabaseFile(Context context) {
        try {
            return context.getDatabasePath(databaseName);
        } catch(Exception exception) {
            return null;
        }
    }

    /**
     * Synchronized lazy creation; the context from the first call is kept for the life of the
     * instance, and contexts passed later are ignored.
     */
    public static synchronized TransitDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new TransitDatabase(context);
        }

        return TransitDatabase.instance;
    }

    /**
     * Expects the cursor on a row of the stations table. Columns are matched by name: unknown ones
     * are ignored and absent ones stay at Station defaults, and integer flags count as true only
     * when exactly 1. It then runs two more queries to fill the station's lines and zones.
     */
    public Station readStation(Cursor cursor) {
        Station station = new Station();

        int ColumnsCount = cursor.getColumnCount();

        for(int i=0; i<ColumnsCount;++i) {

            if (cursor.getColumnName(i).equals("id")) {
                station.setId( cursor.getInt(i));
            } else if (cursor.getColumnName(i).equals("stationCode")) {
                station.setStationCode( cursor.getString(i));
            } else if (cursor.getColumnName(i).equals("name")) {
                station.setName( cursor.getString(i));
            } else if (cursor.getColumnName(i).equals("carPark")) {
                station.setCarPark( (cursor.getInt(i) == 1));
            } else if (cursor.getColumnName(i).equals("cashMachines")) {
                station.setCashMachines( cursor.getInt(i));
            } else if (cursor.getColumnName(i).equals("toilets")) {
                station.setToilets( (cursor.getInt(i) == 1));
            } else if (cursor.getColumnName(i).equals("waitingRoom")) {
                station.setWaitingRoom( (cursor.getInt(i) == 1));
            } else if (cursor.getColumnName(i).equals("latitude")) {
                station.setLatitude( cursor.getDouble(i) );
            } else if (cursor.getColumnName(i).equals("longitude")) {
                station.setLongitude( cursor.getDouble(i) );
            }
        }

        String query;
        Cursor cursorLines;
        Cursor cursorZones;

        // Lines
        query = String.format("SELECT lineID FROM linesInStation WHERE stationID = %d", station.getId() );
        // Each linked lineID costs a further getLine query, and a null from getLine is added to
        // the list as it is.
        cursorLines = getReadableDatabase().rawQuery(query, null);
        if (cursorLines.moveToFirst()) {

            do {
                TubeLine line = getLine(cursorLines.getInt(0));
                station.getLines().add(line);
            } while (cursorLines.moveToNext());
        }


        // Zones
        query = String.format("SELECT zone FROM zonesInStation WHERE stationID = %d", station.getId() );
        // Zone values are read as strings and wrapped in Zone objects in cursor order.
        cursorZones = getReadableDatabase().rawQuery(query, null);
        if (cursorZones.moveToFirst()) {

            do {
                Zone zone = new Zone(cursorZones.getString(0));
                station.getZones().add(zone);
            } while (cursorZones.moveToNext());
        }

        cursorLines.close();
        cursorZones.close();

        return station;
    }

    /**
     * Maps a lines row by column name; columns not listed are ignored, so a new table column needs
     * a new branch here.
     */
    private TubeLine readLine(Cursor cursor) {
        TubeLine line = new TubeLine();

        int ColumnsCount = cursor.getColumnCount();

        for(int i=0; i<ColumnsCount;++i) {

            if (cursor.getColumnName(i).equals("id")) {
                line.setId( cursor.getInt(i));
            } else if (cursor.getColumnName(i).equals("name")) {
                line.setName( cursor.getString(i));
            } else if (cursor.getColumnName(i).equals("lineCode")) {
                line.setLineCode( cursor.getString(i));
            } else if (cursor.getColumnName(i).equals("lineCode3Chars")) {
                line.setLineCode3Chars( cursor.getString(i));
            } else if (cursor.getColumnName(i).equals("color")) {
                line.setColor( cursor.getString(i));
            } else if (cursor.getColumnName(i).equals("numberOfCars")) {
                line.setNumberOfCars( cursor.getInt(i));
            }
        }

        return line;
    }

    /**
     * Maps a bestCarriage row the same way; direction is kept as text, and every other mapped
     * column as an int.
     */
    private CarriageInfo readCarriage(Cursor cursor) {
        CarriageInfo carriage = new CarriageInfo();

        int ColumnsCount = cursor.getColumnCount();

        for(int i=0; i<ColumnsCount;++i) {

            if (cursor.getColumnName(i).equals("bestID")) {
                carriage.setBestId( cursor.getInt(i));
            } else if (cursor.getColumnName(i).equals("lineID")) {
                carriage.setLineId( cursor.getInt(i));
            }  else if (cursor.getColumnName(i).equals("stationID")) {
                carriage.setStationId( cursor.getInt(i));
            } else if (cursor.getColumnName(i).equals("exitToLine")) {
                carriage.setExitToLine( cursor.getInt(i));
            } else if (cursor.getColumnName(i).equals("direction")) {
                carriage.setDirection( cursor.getString(i));
            } else if (cursor.getColumnName(i).equals("carriageNumber")) {
                carriage.setCarriageNumber( cursor.getInt(i));
            }
        }

        return carriage;
    }

    /**
     * Returns every bestCarriage row matching all four keys; the integer keys are formatted into
     * the SQL while direction is bound as a parameter. The list is empty when nothing matches,
     * when the database is not open, or when the query throws.
     */
    public ArrayList<CarriageInfo> getCarriages(int lineID, int stationID, int outToLine, String direction) {
        ArrayList<CarriageInfo> carriageInfos = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        // Codes -2, -3 and -4 are all looked up as exitToLine 0, so for example outToLine -3
        // returns the rows stored under 0.
        if (outToLine == -2 || outToLine == -3 || outToLine == -4) outToLine = 0;

        try {

            if (db.isOpen()) {
                String query = String.format("SELECT * FROM bestCarriage WHERE lineID = %d AND stationID = %d AND exitToLine = %d AND direction = ?",
                        lineID, stationID,  outToLine);
                // String.valueOf turns a null direction into the text "null", so the bind array
                // never holds a null.
                c = db.rawQuery(query, new String[] { String.valueOf(direction) });

                if (c.moveToFirst()) {

                    do {
                        carriageInfos.add(readCarriage(c));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return  carriageInfos;

    }

    /**
     * The cast holds because countOnly is false, and in that case searchStationsInternal only
     * returns the station list.
     */
    public ArrayList<Station> searchStations(String pattern, int maxResults) {
        return (ArrayList<Station>) searchStationsInternal(pattern, maxResults, false);
    }

    /**
     * Returns an open Cursor over matching ids when countOnly is true and the query runs.
     * Otherwise it returns a list of at most maxResults stations in cursor order, so callers must
     * check which type they received.
     */
    public Object searchStationsInternal(String pattern, int maxResults, boolean countOnly) {
        ArrayList<Station> stations = new ArrayList<Station>();
        SQLiteDatabase db = getReadableDatabase();
        String query;
        Cursor c = null;
        try {

            if (db.isOpen()) {
                // Single quotes and dots are stripped because the pattern is formatted straight
                // into a quoted SQL literal; "St. John's" becomes "St Johns".
                pattern = pattern.replace("'", "").replace(".", "");

                // With a location fix the name may contain the pattern anywhere; without one it
                // must start with it. "%%" is a literal percent in String.format, so "king"
                // becomes '%king%' or 'king%'.
                if (LocationHelper.getInstance().hasFix()) {
                    query = String.format("SELECT id FROM stations WHERE name LIKE '%%%s%%'", pattern);
                } else {
                    query = String.format("SELECT id FROM stations WHERE name LIKE '%s%%'", pattern);
                }
                c = db.rawQuery(query, null);

                if (countOnly) {
                    // Clearing c keeps the finally block from closing this cursor; the caller
                    // receives it open and must close it.
                    Cursor result = c;
                    c = null;
                    return result;
                }

                // The count is checked after each add, so maxResults 3 stops after the third
                // station, and zero or less still yields one station when any row matches. Each
                // station costs a full getStation lookup, with its own line and zone queries.
                int i = 0;
                if (c.moveToFirst()) {

                    do {
                        stations.add(getStation(c.getInt(0)));
                        if (++i >= maxResults) break;
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return stations;

    }

    /**
     * Returns null when no line has this id, when the database is not open, or when the query
     * throws.
     */
    public TubeLine getLine(int lineID) {

        TubeLine line = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        try {

            if (db.isOpen()) {
                String query =  String.format("SELECT * FROM lines WHERE id = %d", lineID);
                c = db.rawQuery(query, null);

                if (c.moveToFirst()) {
                    line = readLine(c);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return line;
    }

    /**
     * Follows the same contract as getLine: the result is null unless a stations row with this id
     * is found and read.
     */
    public Station getStation(int stationID) {

        Station station = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        try {

            if (db.isOpen()) {
                String query =  String.format("SELECT * FROM stations WHERE id = %d", stationID);
                c = db.rawQuery(query, null);

                if (c.moveToFirst()) {
                    station = readStation(c);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return station;
    }


    /**
     * The seven DaySchedules, numbered 1 to 7, are created before any row is read, so a station
     * with no rows still gets seven empty days. Returns null if anything throws, including a days
     * value above 7.
     */
    public ArrivalBoard getFirstLastTubes(int lineID, int stationID) {

        ArrivalBoard arrivalBoard = new ArrivalBoard();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        try {

            if (db.isOpen()) {
                String query = String.format("SELECT * FROM firstLastTube WHERE stationID = %d AND lineID = %d;", stationID, lineID);
                c = db.rawQuery(query, null);

                arrivalBoard.setLine( getLine(lineID));
                arrivalBoard.setStationId( stationID);

                for(int i=0; i<7; ++i) {
                    DaySchedule day = new DaySchedule();
                    day.setDay( i + 1);
                    arrivalBoard.getDays().add(day);
                }

                // With no rows, the board is returned with its line, station id and empty days
                // already set.
                if (c.getCount() == 0) return arrivalBoard;

                if (c.moveToFirst()) {

                    do {
                        TrainTime time = new TrainTime();
                        boolean lastTrain = false;
                        int ColumnsCount = c.getColumnCount();
                        int day = 0;

                        for (int i = 0; i < ColumnsCount; ++i) {

                            if (c.getColumnName(i).equals("id")) {
                                time.setId( c.getInt(i));
                            } else if (c.getColumnName(i).equals("toStation")) {
                                // Resolved with a full getStation call per row, which in turn
                                // queries that station's lines and zones.
                                Station toStation = getStation( c.getInt(i) );
                                time.setToStation( toStation);
                            } else if (c.getColumnName(i).equals("time")) {
                                time.setTime( c.getString(i));
                            } else if (c.getColumnName(i).equals("lastTrain")) {
                                lastTrain = c.getInt(i) == 1;
                            } else if (c.getColumnName(i).equals("days")) {
                                day = c.getInt(i);
                            }
                        }

                        // The days column picks the schedule by position, so day 3 goes to index
                        // 2; rows with 0 or no days column are skipped. lastTrain decides which
                        // list receives the time.
                        if (day > 0) {
                            if (lastTrain) {
                                arrivalBoard.getDays().get(day-1).getLastTrains().add(time);
                            } else {
                                arrivalBoard.getDays().get(day-1).getFirstTrains().add(time);
                            }
                        }

                    } while (c.moveToNext());
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            arrivalBoard = null;
        } finally {
            if (c != null) c.close();
        }

        return arrivalBoard;
    }

    /**
     * Overwrites the database file with the asset in 1 KB chunks, then swaps in a fresh singleton.
     * Returns false if any step throws, leaving the old instance in place.
     */
    public static boolean copyFromAssets(Context context) {
        try {
            System.err.println("Copying database...");

            try  {
                // Opening through a throwaway helper first creates the file if it is missing; any
                // failure here is ignored and the copy is attempted anyway.
                touchDatabase(context);
            } catch(Exception ex) {}

            OutputStream out = new FileOutputStream(getDatabaseFile(context));
            InputStream in = context.getAssets().open(databaseName);

            int length;
            byte[] buffer = new byte[1024];

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            in.close();
            out.flush();
            out.close();


            // Helpers obtained earlier are not changed; only later getInstance calls see this one.
            instance = new TransitDatabase(context);

            System.err.println("Database copied from assets folder!");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static void touchDatabase(Context context) {
        // Empty callbacks at version 1 mean opening only creates or opens the file; no tables are
        // made and no upgrade logic runs.
        SQLiteOpenHelper dbHelper = new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {}

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };

        dbHelper.getReadableDatabase().close();
    }

    /**
     * True only when the file opens read-only and a query on the lines table can be issued; any
     * exception, including a missing file, gives false.
     */
    public static boolean isDatabaseReady(Context context) {
        try {
            return canOpen( context.getDatabasePath(databaseName).getPath());
        } catch(Exception ex) {
            return false;
        }
    }

    public static boolean canOpen(String fileName) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // rawQuery prepares the statement, so a file without a lines table fails here and is
            // reported as not ready.
            db.rawQuery("SELECT id FROM lines WHERE id = 1;",  null);
            db.close();
            return true;
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Empty because the tables come from the asset copy, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    /**
     * After an upgrade the file is closed before the asset is copied over it, so the copy never
     * runs under the upgrade's open transaction.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        if (!upgradeFromAssets)
            return db;
        // The flag is cleared first so that only one call performs the copy, and the second super
        // call opens the newly copied file on this same helper.
        upgradeFromAssets = false;
        close();
        copyFromAssets(context);
        return super.getReadableDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int versionDb) {
        // No schema work happens here; the flag only defers the asset copy to getReadableDatabase,
        // and it is set only when a context exists to read assets from.
        upgradeFromAssets = context != null;
    }

}
