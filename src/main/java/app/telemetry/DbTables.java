/*
 * Holds seven SQLite CREATE TABLE statements as static final strings, each built once by a
 * StringBuilder chain when the class loads, and runs table creation against a database.
 * createTables passes the name and query of every DbTable constant to createTable, which executes
 * one statement. On failure createTable records the table and stack trace in two shared static
 * fields instead of throwing. createTables clears those fields first and writes one detailed error
 * log afterwards, so a caller learns of failures only through the log and those fields. Tables
 * after a failing one are still attempted.
 */
package app.telemetry;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

public final class DbTables {
    /**
     * failureStackTrace and failedTable are written together by createTable when a statement
     * throws and reset by createTables. They describe only the most recent failure, because each
     * failure overwrites the previous one, and they keep their values after createTables returns
     * until the next run resets them.
     */
    public static StackTraceElement[] failureStackTrace;
    /**
     * A non-null value here after createTables means at least one statement in that run threw;
     * createTables tests this field, not the stack trace, to decide whether to write the detailed
     * log.
     */
    public static String failedTable;

    /**
     * Every Device column is NOT NULL with no DEFAULT, so an insert must supply a value for each
     * one or SQLite rejects the row with a constraint error. The numbered names skip D2 and TD15,
     * and CD also exists in the QoS table, so column names cannot be produced by counting up from
     * a prefix. Columns are only TEXT or INTEGER here.
     */
    public static final String deviceTableSql = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("Device").append(" (_id INTEGER PRIMARY KEY autoincrement, ")
            .append("UID").append(" TEXT not null, ")
            .append("D0").append(" TEXT not null, ")
            .append("D1").append(" TEXT not null, ")
            .append("D3").append(" TEXT not null, ")
            .append("T7").append(" TEXT not null, ")
            .append("T8").append(" INTEGER not null, ")
            .append("T9").append(" INTEGER not null, ")
            .append("CD").append(" INTEGER not null, ")
            .append("TD10").append(" TEXT not null, ")
            .append("TD11").append(" INTEGER not null, ")
            .append("TD12").append(" INTEGER not null, ")
            .append("TD13").append(" TEXT not null, ")
            .append("TD14").append(" TEXT not null, ")
            .append("TD16").append(" TEXT not null, ")
            .append("TD17").append(" TEXT not null, ")
            .append("TD18").append(" TEXT not null, ")
            .append("TD19").append(" TEXT not null, ")
            .append("TD20").append(" TEXT not null, ")
            .append("TD21").append(" INTEGER not null, ")
            .append("TD22").append(" TEXT not null, ")
            .append("TD23").append(" INTEGER not null, ")
            .append("TD24").append(" TEXT not null, ")
            .append("TD25").append(" INTEGER not null, ")
            .append("TD26").append(" TEXT not null, ")
            .append("TD27").append(" TEXT not null, ")
            .append("TD28").append(" TEXT not null, ")
            .append("TD29").append(" INTEGER not null, ")
            .append("TD30").append(" INTEGER not null, ")
            .append("TD31").append(" INTEGER not null, ")
            .append("TD32").append(" TEXT not null, ")
            .append("TD33").append(" INTEGER not null, ")
            .append("TD34").append(" TEXT not null, ")
            .append("TD35").append(" TEXT not null, ")
            .append("TD36").append(" TEXT not null, ")
            .append("TD37").append(" INTEGER not null, ")
            .append("TD38").append(" INTEGER not null, ")
            .append("TD39").append(" TEXT not null, ")
            .append("TD40").append(" TEXT not null, ")
            .append("TD41").append(" TEXT not null, ")
            .append("TD42").append(" TEXT not null, ")
            .append("TD43").append(" INTEGER not null, ")
            .append("TD44").append(" INTEGER not null, ")
            .append("TD45").append(" TEXT not null, ")
            .append("TD46").append(" TEXT not null, ")
            .append("TD47").append(" TEXT not null, ")
            .append("TD48").append(" TEXT not null, ")
            .append("TD49").append(" TEXT not null, ")
            .append("TD50").append(" TEXT not null, ")
            .append("TD51").append(" INTEGER not null, ")
            .append("TD52").append(" INTEGER not null, ")
            .append("TD53").append(" INTEGER not null, ")
            .append("TD54").append(" TEXT not null )")
            .toString();

    /**
     * CREATE TABLE IF NOT EXISTS does nothing when a table named Connection already exists, so
     * editing this column list affects only databases created afterwards; an existing table keeps
     * its old columns. The names skip C2 and jump from T12 to TC15, so they too cannot be
     * generated by counting.
     */
    public static final String connectionTableSql = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("Connection").append(" (_id INTEGER PRIMARY KEY autoincrement, ")
            .append("C0").append(" INTEGER not null, ")
            .append("C1").append(" INTEGER not null, ")
            .append("C3").append(" TEXT not null, ")
            .append("C4").append(" INTEGER not null, ")
            .append("C5").append(" INTEGER not null, ")
            .append("C6").append(" INTEGER not null, ")
            .append("C7").append(" INTEGER not null, ")
            .append("C8").append(" TEXT not null, ")
            .append("C9").append(" TEXT not null, ")
            .append("T11").append(" INTEGER not null, ")
            .append("T12").append(" INTEGER not null, ")
            .append("TC15").append(" TEXT not null, ")
            .append("TC16").append(" TEXT not null, ")
            .append("TC17").append(" INTEGER not null, ")
            .append("TC18").append(" INTEGER not null, ")
            .append("TC19").append(" INTEGER not null, ")
            .append("TC20").append(" INTEGER not null, ")
            .append("TC21").append(" INTEGER not null, ")
            .append("TC22").append(" INTEGER not null, ")
            .append("TC23").append(" INTEGER not null, ")
            .append("TC24").append(" INTEGER not null, ")
            .append("TC25").append(" TEXT not null, ")
            .append("TC26").append(" TEXT not null, ")
            .append("TC27").append(" INTEGER not null, ")
            .append("TC28").append(" INTEGER not null, ")
            .append("TC29").append(" INTEGER not null, ")
            .append("TC30").append(" TEXT not null, ")
            .append("TC31").append(" TEXT not null, ")
            .append("TC32").append(" INTEGER not null, ")
            .append("TC33").append(" TEXT not null, ")
            .append("TC34").append(" TEXT not null, ")
            .append("TC35").append(" TEXT not null, ")
            .append("TC36").append(" INTEGER not null, ")
            .append("TC37").append(" TEXT not null, ")
            .append("TC38").append(" INTEGER not null, ")
            .append("TC39").append(" INTEGER not null, ")
            .append("TC40").append(" INTEGER not null, ")
            .append("TC41").append(" INTEGER not null, ")
            .append("TC42").append(" TEXT not null, ")
            .append("TC43").append(" INTEGER not null )")
            .toString();

    /**
     * _id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid, and AUTOINCREMENT keeps the
     * ids of deleted rows from being handed out again; the same holds for every table here.
     * Columns declared DOUBLE get REAL affinity under SQLite's type-name rules, so integers
     * written there are read back as floating point. TQ12 is absent from the numbering. The
     * separator after TQ118 has no trailing space, which SQLite parses the same as the others.
     */
    public static final String qosTableSql = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("QoS").append(" (_id INTEGER PRIMARY KEY autoincrement, ")
            .append("CID").append(" INTEGER not null, ")
            .append("Q0").append(" INTEGER not null, ")
            .append("Q1").append(" DOUBLE not null, ")
            .append("Q2").append(" DOUBLE not null, ")
            .append("Q3").append(" TEXT not null, ")
            .append("Q4").append(" DOUBLE not null, ")
            .append("Q5").append(" INTEGER not null, ")
            .append("Q6").append(" TEXT not null, ")
            .append("T1").append(" TEXT not null, ")
            .append("T2").append(" TEXT not null, ")
            .append("T3").append(" INTEGER not null, ")
            .append("T4").append(" INTEGER not null, ")
            .append("T5").append(" INTEGER not null, ")
            .append("T6").append(" INTEGER not null, ")
            .append("T10").append(" TEXT not null, ")
            .append("CD").append(" INTEGER not null, ")
            .append("TQ11").append(" TEXT not null, ")
            .append("TQ13").append(" INTEGER not null, ")
            .append("TQ14").append(" DOUBLE not null, ")
            .append("TQ15").append(" DOUBLE not null, ")
            .append("TQ16").append(" INTEGER not null, ")
            .append("TQ17").append(" INTEGER not null, ")
            .append("TQ18").append(" INTEGER not null, ")
            .append("TQ19").append(" INTEGER not null, ")
            .append("TQ20").append(" INTEGER not null, ")
            .append("TQ21").append(" INTEGER not null, ")
            .append("TQ22").append(" INTEGER not null, ")
            .append("TQ23").append(" INTEGER not null, ")
            .append("TQ24").append(" INTEGER not null, ")
            .append("TQ25").append(" INTEGER not null, ")
            .append("TQ26").append(" INTEGER not null, ")
            .append("TQ27").append(" INTEGER not null, ")
            .append("TQ28").append(" INTEGER not null, ")
            .append("TQ29").append(" TEXT not null, ")
            .append("TQ30").append(" TEXT not null, ")
            .append("TQ31").append(" TEXT not null, ")
            .append("TQ32").append(" INTEGER not null, ")
            .append("TQ33").append(" INTEGER not null, ")
            .append("TQ34").append(" TEXT not null, ")
            .append("TQ35").append(" INTEGER not null, ")
            .append("TQ36").append(" INTEGER not null, ")
            .append("TQ37").append(" INTEGER not null, ")
            .append("TQ38").append(" INTEGER not null, ")
            .append("TQ39").append(" INTEGER not null, ")
            .append("TQ40").append(" INTEGER not null, ")
            .append("TQ41").append(" TEXT not null, ")
            .append("TQ42").append(" INTEGER not null, ")
            .append("TQ43").append(" INTEGER not null, ")
            .append("TQ44").append(" INTEGER not null, ")
            .append("TQ45").append(" INTEGER not null, ")
            .append("TQ46").append(" INTEGER not null, ")
            .append("TQ47").append(" INTEGER not null, ")
            .append("TQ48").append(" TEXT not null, ")
            .append("TQ49").append(" TEXT not null, ")
            .append("TQ50").append(" TEXT not null, ")
            .append("TQ51").append(" TEXT not null, ")
            .append("TQ52").append(" INTEGER not null, ")
            .append("TQ53").append(" INTEGER not null, ")
            .append("TQ54").append(" INTEGER not null, ")
            .append("TQ55").append(" TEXT not null, ")
            .append("TQ56").append(" INTEGER not null, ")
            .append("TQ57").append(" INTEGER not null, ")
            .append("TQ58").append(" INTEGER not null, ")
            .append("TQ59").append(" INTEGER not null, ")
            .append("TQ60").append(" INTEGER not null, ")
            .append("TQ61").append(" INTEGER not null, ")
            .append("TQ62").append(" INTEGER not null, ")
            .append("TQ63").append(" INTEGER not null, ")
            .append("TQ64").append(" INTEGER not null, ")
            .append("TQ65").append(" INTEGER not null, ")
            .append("TQ66").append(" INTEGER not null, ")
            .append("TQ67").append(" INTEGER not null, ")
            .append("TQ68").append(" INTEGER not null, ")
            .append("TQ69").append(" INTEGER not null, ")
            .append("TQ70").append(" INTEGER not null, ")
            .append("TQ71").append(" INTEGER not null, ")
            .append("TQ72").append(" INTEGER not null, ")
            .append("TQ73").append(" INTEGER not null, ")
            .append("TQ74").append(" INTEGER not null, ")
            .append("TQ75").append(" INTEGER not null, ")
            .append("TQ76").append(" INTEGER not null, ")
            .append("TQ77").append(" INTEGER not null, ")
            .append("TQ78").append(" INTEGER not null, ")
            .append("TQ79").append(" INTEGER not null, ")
            .append("TQ80").append(" INTEGER not null, ")
            .append("TQ81").append(" DOUBLE not null, ")
            .append("TQ82").append(" INTEGER not null, ")
            .append("TQ83").append(" TEXT not null, ")
            .append("TQ84").append(" INTEGER not null, ")
            .append("TQ85").append(" INTEGER not null, ")
            .append("TQ86").append(" INTEGER not null, ")
            .append("TQ87").append(" INTEGER not null, ")
            .append("TQ88").append(" TEXT not null, ")
            .append("TQ89").append(" TEXT not null, ")
            .append("TQ90").append(" TEXT not null, ")
            .append("TQ91").append(" INTEGER not null, ")
            .append("TQ92").append(" DOUBLE not null, ")
            .append("TQ93").append(" DOUBLE not null, ")
            .append("TQ94").append(" TEXT not null, ")
            .append("TQ95").append(" INTEGER not null, ")
            .append("TQ96").append(" INTEGER not null, ")
            .append("TQ97").append(" TEXT not null, ")
            .append("TQ98").append(" INTEGER not null, ")
            .append("TQ99").append(" INTEGER not null, ")
            .append("TQ100").append(" INTEGER not null, ")
            .append("TQ101").append(" INTEGER not null, ")
            .append("TQ102").append(" INTEGER not null, ")
            .append("TQ103").append(" TEXT not null, ")
            .append("TQ104").append(" TEXT not null, ")
            .append("TQ105").append(" TEXT not null, ")
            .append("TQ106").append(" INTEGER not null, ")
            .append("TQ107").append(" INTEGER not null, ")
            .append("TQ108").append(" INTEGER not null, ")
            .append("TQ109").append(" INTEGER not null, ")
            .append("TQ110").append(" TEXT not null, ")
            .append("TQ111").append(" INTEGER not null, ")
            .append("TQ112").append(" INTEGER not null, ")
            .append("TQ113").append(" INTEGER not null, ")
            .append("TQ114").append(" INTEGER not null, ")
            .append("TQ115").append(" INTEGER not null, ")
            .append("TQ116").append(" INTEGER not null, ")
            .append("TQ117").append(" TEXT not null, ")
            .append("TQ118").append(" TEXT not null,")
            .append("TQ119").append(" TEXT not null, ")
            .append("TQ120").append(" TEXT not null, ")
            .append("TQ121").append(" TEXT not null, ")
            .append("TQ122").append(" INTEGER not null, ")
            .append("TQ123").append(" INTEGER not null, ")
            .append("TQ124").append(" INTEGER not null, ")
            .append("TQ125").append(" INTEGER not null, ")
            .append("TQ126").append(" TEXT not null, ")
            .append("TQ127").append(" TEXT not null, ")
            .append("TQ128").append(" TEXT not null, ")
            .append("TQ129").append(" INTEGER not null, ")
            .append("TQ130").append(" INTEGER not null, ")
            .append("TQ131").append(" INTEGER not null, ")
            .append("TQ132").append(" INTEGER not null, ")
            .append("TQ133").append(" INTEGER not null, ")
            .append("TQ134").append(" TEXT not null, ")
            .append("TQ135").append(" TEXT not null, ")
            .append("TQ136").append(" INTEGER not null, ")
            .append("TQ137").append(" INTEGER not null, ")
            .append("TQ138").append(" TEXT not null, ")
            .append("TQ139").append(" TEXT not null, ")
            .append("TQ140").append(" TEXT not null )")
            .toString();
    /**
     * WifiVisibility has twelve NOT NULL columns besides _id. Unlike the other tables, its first
     * seven carry readable names (TIMESTAMP through CAPABILITIES) and only the last five are
     * numbered, TWV1 to TWV5. Because no column allows null, a missing SSID or LOCATION has to be
     * written as some non-null value or the insert fails.
     */
    public static final String wifiVisibilityTableSql = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("WifiVisibility").append(" (_id INTEGER PRIMARY KEY autoincrement, ")
            .append("TIMESTAMP").append(" INTEGER not null, ")
            .append("BSSID").append(" TEXT not null, ")
            .append("SSID").append(" TEXT not null, ")
            .append("RSSI").append(" INTEGER not null, ")
            .append("FREQUENCY").append(" INTEGER not null, ")
            .append("LOCATION").append(" TEXT not null, ")
            .append("CAPABILITIES").append(" TEXT not null, ")
            .append("TWV1").append(" INTEGER not null, ")
            .append("TWV2").append(" INTEGER not null, ")
            .append("TWV3").append(" INTEGER not null, ")
            .append("TWV4").append(" INTEGER not null, ")
            .append("TWV5").append(" TEXT not null )")
            .toString();


    /**
     * VTableABR numbers its columns TVA0 through TVA27 with no gaps, 28 in all. TVA6 is the only
     * DOUBLE column, and TVA4, TVA13, TVA14, TVA15, TVA19 and TVA27 are TEXT; every other column
     * is INTEGER, so readers must use matching Cursor getters for those positions.
     */
    public static final String vTableAbrSql = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("VTableABR").append(" (_id INTEGER PRIMARY KEY autoincrement, ")
            .append("TVA0").append(" INTEGER not null, ")
            .append("TVA1").append(" INTEGER not null, ")
            .append("TVA2").append(" INTEGER not null, ")
            .append("TVA3").append(" INTEGER not null, ")
            .append("TVA4").append(" TEXT not null, ")
            .append("TVA5").append(" INTEGER not null, ")
            .append("TVA6").append(" DOUBLE not null, ")
            .append("TVA7").append(" INTEGER not null, ")
            .append("TVA8").append(" INTEGER not null, ")
            .append("TVA9").append(" INTEGER not null, ")
            .append("TVA10").append(" INTEGER not null, ")
            .append("TVA11").append(" INTEGER not null, ")
            .append("TVA12").append(" INTEGER not null, ")
            .append("TVA13").append(" TEXT not null, ")
            .append("TVA14").append(" TEXT not null, ")
            .append("TVA15").append(" TEXT not null, ")
            .append("TVA16").append(" INTEGER not null, ")
            .append("TVA17").append(" INTEGER not null, ")
            .append("TVA18").append(" INTEGER not null, ")
            .append("TVA19").append(" TEXT not null, ")
            .append("TVA20").append(" INTEGER not null, ")
            .append("TVA21").append(" INTEGER not null, ")
            .append("TVA22").append(" INTEGER not null, ")
            .append("TVA23").append(" INTEGER not null, ")
            .append("TVA24").append(" INTEGER not null, ")
            .append("TVA25").append(" INTEGER not null, ")
            .append("TVA26").append(" INTEGER not null, ")
            .append("TVA27").append(" TEXT not null )")
            .toString();
    /**
     * QoSIDStart and QoSIDEnd come before TV0 through TV23. They are plain INTEGER columns with no
     * REFERENCES clause, so SQLite does not check them against QoS._id. From TV16 on, the
     * separators lack a trailing space, which SQLite accepts without change.
     */
    public static final String vTableSql = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("VTable").append(" (_id INTEGER PRIMARY KEY autoincrement, ")
            .append("QoSIDStart").append(" INTEGER not null, ")
            .append("QoSIDEnd").append(" INTEGER not null, ")
            .append("TV0").append(" INTEGER not null, ")
            .append("TV1").append(" INTEGER not null, ")
            .append("TV2").append(" INTEGER not null, ")
            .append("TV3").append(" INTEGER not null, ")
            .append("TV4").append(" INTEGER not null, ")
            .append("TV5").append(" INTEGER not null, ")
            .append("TV6").append(" INTEGER not null, ")
            .append("TV7").append(" INTEGER not null, ")
            .append("TV8").append(" INTEGER not null, ")
            .append("TV9").append(" INTEGER not null, ")
            .append("TV10").append(" INTEGER not null, ")
            .append("TV11").append(" TEXT not null, ")
            .append("TV12").append(" DOUBLE not null, ")
            .append("TV13").append(" TEXT not null, ")
            .append("TV14").append(" TEXT not null, ")
            .append("TV15").append(" TEXT not null, ")
            .append("TV16").append(" INTEGER not null,")
            .append("TV17").append(" INTEGER not null,")
            .append("TV18").append(" INTEGER not null,")
            .append("TV19").append(" INTEGER not null,")
            .append("TV20").append(" INTEGER not null,")
            .append("TV21").append(" INTEGER not null,")
            .append("TV22").append(" INTEGER not null,")
            .append("TV23").append(" INTEGER not null)")
            .toString();
    /**
     * SCI numbers its columns CV0 through CV41 without gaps, 42 in all. Only CV5, CV6, CV32, CV33,
     * CV37 and CV40 are TEXT; all the others are INTEGER and NOT NULL like every other column in
     * this class.
     */
    public static final String sciTableSql = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append("SCI").append(" (_id INTEGER PRIMARY KEY autoincrement, ")
            .append("CV0").append(" INTEGER not null, ")
            .append("CV1").append(" INTEGER not null, ")
            .append("CV2").append(" INTEGER not null, ")
            .append("CV3").append(" INTEGER not null, ")
            .append("CV4").append(" INTEGER not null, ")
            .append("CV5").append(" TEXT not null, ")
            .append("CV6").append(" TEXT not null, ")
            .append("CV7").append(" INTEGER not null, ")
            .append("CV8").append(" INTEGER not null, ")
            .append("CV9").append(" INTEGER not null, ")
            .append("CV10").append(" INTEGER not null, ")
            .append("CV11").append(" INTEGER not null, ")
            .append("CV12").append(" INTEGER not null, ")
            .append("CV13").append(" INTEGER not null, ")
            .append("CV14").append(" INTEGER not null, ")
            .append("CV15").append(" INTEGER not null, ")
            .append("CV16").append(" INTEGER not null, ")
            .append("CV17").append(" INTEGER not null, ")
            .append("CV18").append(" INTEGER not null, ")
            .append("CV19").append(" INTEGER not null, ")
            .append("CV20").append(" INTEGER not null, ")
            .append("CV21").append(" INTEGER not null, ")
            .append("CV22").append(" INTEGER not null, ")
            .append("CV23").append(" INTEGER not null, ")
            .append("CV24").append(" INTEGER not null, ")
            .append("CV25").append(" INTEGER not null, ")
            .append("CV26").append(" INTEGER not null, ")
            .append("CV27").append(" INTEGER not null, ")
            .append("CV28").append(" INTEGER not null, ")
            .append("CV29").append(" INTEGER not null, ")
            .append("CV30").append(" INTEGER not null, ")
            .append("CV31").append(" INTEGER not null, ")
            .append("CV32").append(" TEXT not null, ")
            .append("CV33").append(" TEXT not null, ")
            .append("CV34").append(" INTEGER not null, ")
            .append("CV35").append(" INTEGER not null, ")
            .append("CV36").append(" INTEGER not null, ")
            .append("CV37").append(" TEXT not null, ")
            .append("CV38").append(" INTEGER not null, ")
            .append("CV39").append(" INTEGER not null, ")
            .append("CV40").append(" TEXT not null, ")
            .append("CV41").append(" INTEGER not null )")
            .toString();

    /**
     * Both failure fields are cleared before the loop so that the final check reflects only this
     * run. Every constant from values() is handled in declaration order, and a failure never stops
     * the loop; the boolean returned by createTable is discarded. For example, if the second and
     * fifth tables fail, failedTable ends as the fifth one's name and only that table gets the
     * detailed log, while the second appears only in createTable's own error line.
     */
    public static void createTables(SQLiteDatabase db) {
        Logger.info("TNAT_DB_Tables", "Creating DB Tables");
        failedTable = null;
        failureStackTrace = null;
        for (DbTable table : DbTable.values()) {
            createTable(db, table.getTableName(), table.getQuery());
        }
        // Both fields are assigned in the same catch block, and getStackTrace returns an array
        // rather than null, so when failedTable is set, Arrays.toString prints the trace of that
        // same failure.
        if (failedTable != null) {
            Logger.errorDetail("TNAT_DB_Tables", "Error Creating table: " + failedTable, Arrays.toString(failureStackTrace));
        }
    }

    /**
     * Runs one statement through execSQL and catches any Exception, so a bad statement cannot
     * abort the loop in createTables. On failure it returns false, overwrites both static fields
     * and logs the table name. It returns true whenever execSQL completes, including when the
     * table already existed, since IF NOT EXISTS makes that a no-op. Called directly, outside
     * createTables, nothing resets the fields first, so they may still hold an earlier failure.
     */
    public static boolean createTable(SQLiteDatabase db, String tableName, String createSql) {
        boolean result = true;
        try {
            db.execSQL(createSql);
        } catch (Exception e) {
            result = false;
            failedTable = tableName;
            failureStackTrace = e.getStackTrace();
            Logger.error("TNAT_DB_Tables", "Error Creating table: " + failedTable);
        }
        return result;
    }

}
