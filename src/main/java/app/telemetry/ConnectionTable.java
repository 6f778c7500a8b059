package app.telemetry;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyleren.sdk.framework.SdkState;

public final class ConnectionTable {

    public static final Object CONNECTION_LOCK = new Object();
    public static final String CONNECTION_TABLE;
    public static final Object ID_LOCK = new Object();
    public static final Object INFO_LOCK = new Object();

    public static final Object STATUS_LOCK = new Object();

    static {
        String failedTable = DbTables.failedTable;
        CONNECTION_TABLE = "Connection";
    }

    /**
     * Returns -1 when the table name is empty or the lookup throws; only ID_LOCK is held, not
     * CONNECTION_LOCK.
     */
    public static int getConnectionId() {
        int i;
        synchronized (ID_LOCK) {
            String str = CONNECTION_TABLE;
            i = -1;
            if (!TextUtils.isEmpty(str)) {
                try {
                    i = DatabaseUtils.getLastRecordId(SdkState.getDatabase(), str);
                } catch (Exception e) {
                    Logger.error("CTable", "Error retrieving a Connection ID", e);
                }
            }
        }
        return i;
    }

    /**
     * Closes the newest row by writing C5. Returns its id, 0 when the table has no row, or -32768
     * on any failure.
     */
    public static int updateEndTimestamp(long endTimestamp) {
        int i;
        synchronized (CONNECTION_LOCK) {
            LogLevel logConfig = Logger.LOGGING;
            String str = CONNECTION_TABLE;
            if (TextUtils.isEmpty(str)) {
                return -32768;
            }
            try {
                SQLiteDatabase database = SdkState.getDatabase();
                if (database == null) {
                    return -32768;
                }
                i = DatabaseUtils.getLastRecordId(database, str);
                // An id of 0 means no row to update, so it is returned without writing.
                if (i == 0) {
                    return i;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("C5", Long.valueOf(endTimestamp));
                // The id is an int formatted into the where clause, so no quoting issue arises
                // from user text here.
                TnDatabaseHelper.runOperation(contentValues, str, "CTable", "_id='" + i + "'", 2, null, null);
                return i;
            } catch (Exception e) {
                Logger.error("CTable", "Error Executing Update End Connect Timestamp", e);
                LogLevel logConfig2 = Logger.LOGGING;
                return -32768;
            }
        }
    }

    /**
     * Returns -32768 when the database is missing, the row is absent or the value cannot be
     * parsed; a null column also yields -32768.
     */
    public static long getTimestamp(int connectionId, String columnName) {
        LogLevel logConfig = Logger.LOGGING;
        long j = -32768;
        String str = CONNECTION_TABLE;
        if (TextUtils.isEmpty(str)) {
            return -32768;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase database = SdkState.getDatabase();
            if (database == null) {
                boolean verbose = Logger.verbose;
                return -32768;
            }
            // columnName is spliced into the SQL unchanged, so callers must pass a known column
            // name.
            cursor = database.rawQuery("Select " + columnName + " FROM " + str + " WHERE _id=" + connectionId + " LIMIT 1", new String[0]);
            if (cursor.moveToFirst()) {
                String string = cursor.getString(0);
                if (string != null) {
                    j = Long.parseLong(string);
                }
                return j;
            }
            return j;
        } catch (Exception e) {
            Logger.error("CTable", "Error retrieving the start of Connection timestamp", e);
            LogLevel logConfig2 = Logger.LOGGING;
            return -32768;
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    public static boolean isNewConnectionNeeded(ResultRecord record) {
        String str = CONNECTION_TABLE;
        boolean z = true;
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        int i = record.connectionType.getRepNumber();
        switch (ConnectionType.fromRepNumber(i)) {
            case WIFI:
            case WIFI_ROAMING:
                Cursor cursor = null;
                try {
                    SQLiteDatabase database = SdkState.getDatabase();
                    if (database == null) {
                        boolean verbose = Logger.verbose;
                        // No database means no row can be written, so a new connection is reported
                        // as not needed.
                        return false;
                    }
                    cursor = database.rawQuery("Select C0, C8, C9, C4, C5 FROM " + str + " ORDER BY _id DESC LIMIT 1", new String[0]);
                    if (cursor.moveToFirst()) {
                        int statusCode = record.connectionType.getRepNumber();
                        long startSeconds = UtilityFunctions.millisToSeconds(record.timestamp);
                        String detail = record.ssid;
                        String info = record.bssid;
                        int parseInt = Integer.parseInt(cursor.getString(0));
                        String string = cursor.getString(1);
                        String string2 = cursor.getString(2);
                        long parseLong = Long.parseLong(cursor.getString(3));
                        long parseLong2 = Long.parseLong(cursor.getString(4));
                        // Null C8 or C9 in the last row throws here, and the catch below then
                        // reports a new connection as needed.
                        boolean sameConnection = parseInt == statusCode && string.equals(detail) && string2.equals(info);
                        // No new row when the start lies before the last row's C4, or the last row of the same connection has no C5 yet
                        if (startSeconds < parseLong || (parseLong2 == 0 && sameConnection)) {
                            z = false;
                        }
                    }
                    return z;
                } catch (Exception unused) {
                    // Unparseable or null columns fall back to asking for a new row rather than
                    // reusing one.
                    return true;
                } finally {
                    DatabaseUtils.closeQuietly(cursor);
                }
            // Non-WiFi types compare the full row field by field instead of only type, detail and
            // info.
            case MOBILE:
            case MOBILE_ROAMING:
            case CALL_SERVICE_ONLY:
            case CALL_SERVICE_ONLY_ROAMING:
                return isConnectionChanged(record);
            default:
                return isConnectionChanged(record);
        }
    }

    /**
     * Both entries stay -1 when the row is missing or the query fails.
     */
    @SuppressLint({"Range"})
    public static int[] getLastConnectionTypes(int connectionId) {
        Cursor cursor = null;
        int[] iArr = {-1, -1};
        try {
            SQLiteDatabase database = SdkState.getDatabase();
            if (database == null) {
                boolean verbose = Logger.verbose;
                return iArr;
            }
            cursor = database.rawQuery("Select C0, C1 FROM " + CONNECTION_TABLE + " WHERE _id=" + connectionId + " ORDER BY _id DESC LIMIT 1", new String[0]);
            if (cursor != null && cursor.moveToFirst()) {
                iArr[0] = cursor.getInt(cursor.getColumnIndex("C0"));
                iArr[1] = cursor.getInt(cursor.getColumnIndex("C1"));
            }
            return iArr;
        } catch (Exception e) {
            Logger.error("CTable", "Error retrieving a last connection type.", e);
            return iArr;
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    /**
     * C4 is stored in seconds while C6 keeps the raw endTime; C5 starts at 0 to mark an open
     * connection that updateEndTimestamp later closes.
     */
    public static ContentValues toContentValues(ResultRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("C0", Integer.valueOf(record.connectionType.getRepNumber()));
        contentValues.put("C1", Integer.valueOf(record.networkType));
        contentValues.put("C3", record.operatorName);
        contentValues.put("C4", Long.valueOf(UtilityFunctions.millisToSeconds(record.timestamp)));
        contentValues.put("C5", Integer.valueOf(0));
        contentValues.put("C6", Long.valueOf(record.cellId));
        contentValues.put("C7", Integer.valueOf(record.areaCode));
        contentValues.put("C8", record.ssid);
        contentValues.put("C9", record.bssid);
        contentValues.put("T11", Long.valueOf(record.rxBytes));
        contentValues.put("T12", Long.valueOf(record.txBytes));
        contentValues.put("TC15", record.mcc);
        contentValues.put("TC16", record.mnc);
        contentValues.put("TC17", Integer.valueOf(record.simSlot));
        contentValues.put("TC18", Integer.valueOf(record.signalStrength));
        contentValues.put("TC19", Integer.valueOf(record.signalLevel));
        contentValues.put("TC20", Integer.valueOf(record.wifiSignal));
        contentValues.put("TC21", Integer.valueOf(record.asuLevel));
        contentValues.put("TC22", Integer.valueOf(record.signalQuality));
        contentValues.put("TC23", Integer.valueOf(record.signalToNoise));
        contentValues.put("TC24", Integer.valueOf(record.timingAdvance));
        contentValues.put("TC25", record.networkOperator);
        contentValues.put("TC26", record.simOperator);
        contentValues.put("TC27", Integer.valueOf(record.roamingState));
        contentValues.put("TC28", Integer.valueOf(record.wifiStandard));
        contentValues.put("TC29", Integer.valueOf(record.permissionState));
        contentValues.put("TC30", record.neighborCells);
        contentValues.put("TC31", record.bands);
        contentValues.put("TC32", Integer.valueOf(record.wifiSecurity));
        contentValues.put("TC33", record.channels);
        contentValues.put("TC34", record.wifiCapabilities);
        contentValues.put("TC35", record.subscriptions);
        contentValues.put("TC36", Integer.valueOf(record.dualSimState));
        contentValues.put("TC37", record.simSlots);
        contentValues.put("TC38", Integer.valueOf(record.wifiBand));
        LogLevel logConfig = Logger.LOGGING;
        // TC39 is always written as 1, whatever the record holds.
        contentValues.put("TC39", (Integer) 1);
        contentValues.put("TC40", Integer.valueOf(record.carrierAggregation));
        contentValues.put("TC41", Integer.valueOf(record.volteState));
        contentValues.put("TC42", record.activeSims);
        contentValues.put("TC43", Integer.valueOf(record.nrState));
        return contentValues;
    }

    /**
     * The bundle carries "status" true only when every selected column was present and non-null;
     * otherwise it comes back empty.
     */
    public static Bundle getLastConnectionInfo() {
        Bundle bundle = new Bundle();
        synchronized (INFO_LOCK) {
            String str = CONNECTION_TABLE;
            if (TextUtils.isEmpty(str)) {
                return bundle;
            }
            Cursor cursor = null;
            try {
                SQLiteDatabase database = SdkState.getDatabase();
                if (database == null) {
                    boolean verbose = Logger.verbose;
                    return bundle;
                }
                // The column set is read only at schema version 17; any other version schedules an
                // upgrade and returns an empty bundle.
                if (database.getVersion() == 17) {
                    cursor = database.rawQuery("Select C1, C0, C6, C7, TC18, TC22, TC24, TC21, TC19, TC23, TC32, C8 FROM " + str + " ORDER BY _id DESC LIMIT 1", new String[0]);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("C1");
                        int columnIndex2 = cursor.getColumnIndex("C0");
                        int columnIndex3 = cursor.getColumnIndex("C6");
                        int columnIndex4 = cursor.getColumnIndex("C7");
                        int columnIndex5 = cursor.getColumnIndex("TC18");
                        int columnIndex6 = cursor.getColumnIndex("TC22");
                        int columnIndex7 = cursor.getColumnIndex("TC24");
                        int columnIndex8 = cursor.getColumnIndex("TC21");
                        int columnIndex9 = cursor.getColumnIndex("TC19");
                        int columnIndex10 = cursor.getColumnIndex("TC23");
                        int columnIndex11 = cursor.getColumnIndex("TC32");
                        int columnIndex12 = cursor.getColumnIndex("C8");
                        // C0 and the TC columns other than TC18 are not index-checked here, but a
                        // null string from them still empties the result.
                        if (columnIndex == -1 || columnIndex3 == -1 || columnIndex4 == -1 || columnIndex5 == -1 || columnIndex12 == -1) {
                            return bundle;
                        }
                        String columnString = cursor.getString(columnIndex);
                        String columnString2 = cursor.getString(columnIndex3);
                        String columnString3 = cursor.getString(columnIndex4);
                        String columnString4 = cursor.getString(columnIndex5);
                        String columnString5 = cursor.getString(columnIndex6);
                        String columnString6 = cursor.getString(columnIndex7);
                        String columnString7 = cursor.getString(columnIndex8);
                        String columnString8 = cursor.getString(columnIndex9);
                        String columnString9 = cursor.getString(columnIndex10);
                        String columnString10 = cursor.getString(columnIndex11);
                        String columnString11 = cursor.getString(columnIndex12);
                        String columnString12 = cursor.getString(columnIndex2);
                        if (columnString == null || columnString2 == null || columnString3 == null || columnString4 == null || columnString11 == null || columnString12 == null || columnString5 == null || columnString6 == null || columnString7 == null || columnString8 == null || columnString9 == null || columnString10 == null) {
                            return bundle;
                        }
                        bundle.putString("C0", columnString12);
                        bundle.putString("C8", columnString11);
                        bundle.putString("C6", columnString2);
                        bundle.putString("C7", columnString3);
                        bundle.putString("C1", columnString);
                        bundle.putString("TC18", columnString4);
                        bundle.putString("TC22", columnString5);
                        bundle.putString("TC24", columnString6);
                        bundle.putString("TC21", columnString7);
                        bundle.putString("TC19", columnString8);
                        bundle.putString("TC23", columnString9);
                        bundle.putString("TC32", columnString10);
                        bundle.putBoolean("status", true);
                    }
                    return bundle;
                }
                TnDatabaseHelper.scheduleUpgrade();
                boolean verbose = Logger.verbose;
            } catch (Exception e) {
                Logger.error("CTable", "Error retrieving a last connection info", e);
            } finally {
                DatabaseUtils.closeQuietly(cursor);
            }
            return bundle;
        }
    }

    /**
     * True only when the newest row has C5 equal to 0; an empty table, missing database or error
     * gives false, and a null C5 reads as -32768, also false.
     */
    public static boolean isStartTimestampZero() {
        LogLevel logConfig = Logger.LOGGING;
        long j = -32768;
        String str = CONNECTION_TABLE;
        boolean z = true;
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase database = SdkState.getDatabase();
            if (database == null) {
                boolean verbose = Logger.verbose;
                return false;
            }
            cursor = database.rawQuery("Select C5 FROM " + str + " ORDER BY _id DESC LIMIT 1", new String[0]);
            if (cursor.moveToFirst()) {
                String string = cursor.getString(0);
                if (string != null) {
                    j = Long.parseLong(string);
                }
                if (j != 0) {
                    z = false;
                }
                return z;
            }
            return false;
        } catch (Exception e) {
            Logger.error("CTable", "Error retrieving the start of Connection timestamp", e);
            LogLevel logConfig2 = Logger.LOGGING;
            return false;
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    public static boolean isConnectionChanged(ResultRecord record) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = SdkState.getDatabase();
            if (database == null) {
                boolean verbose = Logger.verbose;
                return false;
            }
            cursor = database.rawQuery("Select C0, C1, C4, C5, C6, C7, TC18, TC22, TC24, TC21, TC19, TC23, TC32, TC15, TC16 FROM " + CONNECTION_TABLE + " ORDER BY _id DESC LIMIT 1", new String[0]);
            // An empty table always needs a first connection row.
            if (!cursor.moveToFirst()) {
                return true;
            }
            int i = cursor.getInt(cursor.getColumnIndex("C0"));
            int i2 = cursor.getInt(cursor.getColumnIndex("C1"));
            long j = cursor.getLong(cursor.getColumnIndex("C4"));
            long j2 = cursor.getLong(cursor.getColumnIndex("C5"));
            long j3 = cursor.getLong(cursor.getColumnIndex("C6"));
            int i3 = cursor.getInt(cursor.getColumnIndex("C7"));
            int i4 = cursor.getInt(cursor.getColumnIndex("TC18"));
            int i5 = cursor.getInt(cursor.getColumnIndex("TC22"));
            int i6 = cursor.getInt(cursor.getColumnIndex("TC24"));
            int i7 = cursor.getInt(cursor.getColumnIndex("TC21"));
            int i8 = cursor.getInt(cursor.getColumnIndex("TC19"));
            int i9 = cursor.getInt(cursor.getColumnIndex("TC23"));
            int i10 = cursor.getInt(cursor.getColumnIndex("TC32"));
            String string = cursor.getString(cursor.getColumnIndex("TC15"));
            String string2 = cursor.getString(cursor.getColumnIndex("TC16"));
            // Any difference in the compared columns, or a null TC15 or TC16 in the row (which
            // throws), counts as a change.
            boolean z = i != record.connectionType.getRepNumber() || i2 != record.networkType || i4 != record.signalStrength || i5 != record.signalQuality || i6 != record.timingAdvance || i7 != record.asuLevel || j3 != record.cellId || i3 != record.areaCode || i8 != record.signalLevel || i9 != record.signalToNoise || i10 != record.wifiSecurity || !string.equals(record.mcc) || !string2.equals(record.mnc);
            boolean z2 = j2 == 0;
            long millisToSeconds = UtilityFunctions.millisToSeconds(record.timestamp);
            // Changed unless the start lies before the last row's C4, or the last row of the same connection has no C5 yet
            return millisToSeconds >= j && (!z2 || z);
        } catch (Exception unused) {
            return true;
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }
}
