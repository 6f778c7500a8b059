package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Passive collection as the SDK runs it after its key check passed: the foundation and the start
 * record the current connection, and the start trigger puts a snapshot of the device's network,
 * cell and device state into the SDK's database.
 */
@RunWith(RobolectricTestRunner.class)
public class PassiveCollectionTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        SdkState.appContext = app;
        // The SDK reads the phone through its one telephony source.
        TelephonyManager tm = AppServices.getInstance().getTelephonyManager();
        shadowOf(tm).setNetworkOperator("23415");
        shadowOf(tm).setSimOperator("23415");
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        List<CellInfo> cells = Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("234").setMnc("15").setCi(12345)
                        .setPci(100).setTac(200).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).setRsrp(-100)
                        .setRsrq(-10).setRssnr(40).setCqi(9).build()).build());
        shadowOf(tm).setAllCellInfo(cells);
        shadowOf(tm).setCallbackCellInfos(cells);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The host's start enables collection; the test servers let the SDK start.
        SdkPreferences.setStringPref(app, SdkPreferences.getMultiSdkPrefsName(app), "com.default.dce", "true");
        app.getSharedPreferences("TUQoSSettings", Context.MODE_PRIVATE).edit().putString("servers", "127.0.0.1").commit();
        QoSSettings.instance = null;
        SdkState.collector = null;
        // As the key check's receiver does on a valid key: export times count from now.
        PreferenceStore.setLongPreference(app, "Last_Export_Time", System.currentTimeMillis());
        PreferenceStore.setLongPreference(app, "Last_Export_Attempt", System.currentTimeMillis());
        // The user agent a device's runtime sets; the device row requires one.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // A fix the location service kept.
        DeviceCapabilities.latitude = 51.5;
        DeviceCapabilities.longitude = -0.12;
        DeviceCapabilities.fixTimeMillis = System.currentTimeMillis();
    }

    @After
    public void tearDown() throws Exception {
        AutomatedCollection.stop(false, true, false, true);
        AutomatedCollection.stopReceivers();
        AutomatedCollection.resetExportTimer();
        AutomatedCollection.resetQosTimer();
        AutomatedCollection.initialExportTriggered = false;
        Flags.running = false;
        Flags.initialized = false;
        QoSSettings.instance = null;
        SdkState.collector = null;
        SdkState.lastDevConfig = "-16384";
        DeviceCapabilities.fixTimeMillis = 0;
        QueueMaintenance.clearQueue();
        NetworkTaskQueue.enabled.set(true);
    }

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SdkState.getDbExecutor().submit(() -> { }).get();
            SdkState.getGenExecutor().submit(() -> { }).get();
            Thread.sleep(100);
        }
    }

    @Test
    public void theCollectionTimerStoresASnapshotOfTheConnectionItsCellsAndTheDevice() throws Exception {
        // Only the passive collection runs on the timer, every second.
        AutomationConfig.setPeriodicPassiveTestEnabled(true);
        AutomationConfig.setPeriodicPassiveTestFrequency(1);
        AutomationConfig.setPeriodicThroughputTestEnabled(false);
        AutomationConfig.setPeriodicServerResponseTestEnabled(false);
        AutomatedCollection.setUpFoundation(app, false);
        assertTrue(Flags.initialized);
        AutomatedCollection.startSdk(false);
        settle();
        assertTrue(Flags.running);
        assertEquals(1, DatabaseUtils.countRows(SdkState.getDatabase(), ConnectionTable.CONNECTION_TABLE));
        assertEquals(1, DatabaseUtils.countRows(SdkState.getDatabase(), DeviceTable.TABLE_NAME));

        long qosId = -1;
        for (int i = 0; i < 50 && qosId < 0; i++) {
            Thread.sleep(100);
            SdkState.getDbExecutor().submit(() -> { }).get();
            try (Cursor c = SdkState.getDatabase().rawQuery("SELECT _id FROM QoS WHERE TQ27 = ?",
                    new String[] {String.valueOf(CollectionTrigger.OnPassiveTimer.getValue())})) {
                if (c.moveToFirst()) qosId = c.getLong(0);
            }
        }
        assertTrue(qosId > 0);
        try (Cursor c = SdkState.getDatabase().rawQuery("SELECT CID, Q4 FROM QoS WHERE _id = ?",
                new String[] {String.valueOf(qosId)})) {
            assertTrue(c.moveToFirst());
            assertEquals(SdkState.connectionId, c.getInt(0));
            // The battery level, from the battery broadcast.
            assertEquals(80.0, c.getDouble(1), 0.0);
        }
        // The serving LTE cell is stored with the snapshot.
        try (Cursor s = SdkState.getDatabase().rawQuery("SELECT CV3 FROM SCI WHERE CV0 = ?",
                new String[] {String.valueOf(qosId)})) {
            assertTrue(s.moveToFirst());
            assertEquals(12345L, s.getLong(0));
        }
    }
}
