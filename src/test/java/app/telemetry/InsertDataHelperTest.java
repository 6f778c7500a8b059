package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.cyleren.sdk.framework.SdkState;
import com.cyleren.sdk.framework.TestResult;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsertDataHelperTest {
    private SQLiteDatabase db;

    @Before
    public void open() {
        db = SQLiteDatabase.create(null);
        db.setVersion(17);
        DbTables.createTables(db);
        SdkState.database = db;
        SdkState.appContext = RuntimeEnvironment.getApplication();
        // One open Wi-Fi connection that started at 1000 s: every Connection column is required.
        ContentValues conn = new ContentValues();
        Matcher m = Pattern.compile("(\\w+) (INTEGER|TEXT) not null").matcher(DbTables.connectionTableSql);
        while (m.find()) {
            if (m.group(2).equals("TEXT")) conn.put(m.group(1), "x"); else conn.put(m.group(1), 0);
        }
        conn.put("C0", ConnectionType.WIFI.getRepNumber());
        conn.put("C4", 1000L);
        conn.put("C5", 0L);
        SdkState.currentState = (int) db.insertOrThrow("Connection", null, conn);
    }

    @After
    public void close() {
        SdkState.database = null;
        db.close();
    }

    private MeasurementResult passiveRow(long startTime) {
        MeasurementResult r = new MeasurementResult(false);
        r.connectionId = SdkState.currentState;
        r.startTime = startTime;
        r.retryCount = CollectionTrigger.LocationChange.getValue();
        r.testId = "[51.5,-0.1]";
        r.testResult = new TestResult();
        r.connectionInfo = new ConnectionInfo2();
        r.throughputInfo = new NetworkTestResult();
        r.wifiParams = new WifiParams();
        r.cellInfoWithTest = new ArrayList<>();
        r.cellInfoWithTest.add(new CellInfoRecord(TechnologyGroup._4G, 12345L, 77, "234", "15", 1));
        return r;
    }

    private long count(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void qosRowAndItsCellRowAreStoredForTheOpenConnection() {
        assertTrue(InsertDataHelper.insertQos(passiveRow(2000L)));
        try (Cursor c = db.rawQuery("SELECT _id, CID, Q0, TQ27, Q3 FROM QoS", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(SdkState.currentState, c.getInt(1));
            assertEquals(2000L, c.getLong(2));
            assertEquals(CollectionTrigger.LocationChange.getValue(), c.getInt(3));
            assertEquals("[51.5,-0.1]", c.getString(4));
            assertEquals(1L, count("SELECT COUNT(*) FROM SCI WHERE CV0 = " + c.getLong(0) + " AND CV3 = 12345"));
        }
    }

    @Test
    public void wifiScanBatchStoresAtMostTenAccessPoints() {
        ArrayList<ScanResult> scans = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ScanResult scan = new ScanResult();
            scan.BSSID = "00:11:22:33:44:" + (10 + i);
            scan.SSID = "net" + i;
            scan.level = -60;
            scan.frequency = 2412;
            scan.capabilities = "[WPA2-PSK-CCMP]";
            scans.add(scan);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("tusdk_41", scans);
        bundle.putLong("tusdk_43", 4000L);
        bundle.putString("tusdk_42", "[51.5,-0.1]");
        assertTrue(InsertDataHelper.insertWifiScans(bundle));
        assertEquals(10L, count("SELECT COUNT(*) FROM WifiVisibility WHERE TIMESTAMP = 4000"));
        assertFalse(InsertDataHelper.insertWifiScans(new Bundle()));
    }

    @Test
    public void deviceRowIsStoredWithItsTriggerAndTime() {
        // The Android runtime always sets http.agent; the JVM under the test does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        assertTrue(InsertDataHelper.insertDeviceInfo("OnStart", 5000L));
        assertEquals(1L, count("SELECT COUNT(*) FROM Device WHERE UID = 'OnStart' AND T9 = 5000"));
    }

    private static ThroughputSnapshot videoResult(int type) {
        CellStateInput config = new CellStateInput(type, "https://127.0.0.1/v.mp4", 0, 10000L, 0, "https://127.0.0.1/v.mp4",
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                "", "", 0, new ArrayList<>(), 0, "", null);
        return new ThroughputSnapshot(config);
    }

    @Test
    public void videoResultGoesToVTableAndStreamResultToItsAbrTable() {
        ThroughputSnapshot clip = videoResult(1);
        clip.qosStartId = 7;
        assertTrue(InsertDataHelper.insertVideoRow(clip));
        assertTrue(InsertDataHelper.insertVideoRow(videoResult(4)));
        assertEquals(1L, count("SELECT COUNT(*) FROM VTable WHERE QoSIDStart = 7"));
        assertEquals(1L, count("SELECT COUNT(*) FROM VTableABR"));
    }

    @Test
    public void rowsBeforeTheConnectionStartOrOlderThanTheLastRowAreDropped() {
        assertFalse(InsertDataHelper.insertQos(passiveRow(500L)));
        assertTrue(InsertDataHelper.insertQos(passiveRow(3000L)));
        assertFalse(InsertDataHelper.insertQos(passiveRow(2500L)));
        assertEquals(1L, count("SELECT COUNT(*) FROM QoS"));
    }
}
