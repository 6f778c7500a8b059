package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Passive connection collection: each connection the tracker records reaches the SDK's
 * connectivity receiver, and a new connection becomes a Connection row.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackingTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SdkState.appContext = context;
        ConfigReader.rebuildDatabase();
        SdkState.lastConnectionTime = 0L;
        ConnectivityTracker.lastTimestamp = -32768;
        Flags.running = true;
        LocalBroadcastManager.getInstance(context).registerReceiver(AutomatedCollection.connectivityReceiver,
                new IntentFilter("tusdk_7"));
    }

    @After
    public void tearDown() {
        Flags.running = false;
        SdkState.lastDevConfig = "-16384";
        LocalBroadcastManager.getInstance(context).unregisterReceiver(AutomatedCollection.connectivityReceiver);
        AutomatedCollection.resetExportTimer();
        AutomatedCollection.resetQosTimer();
    }

    private void record(ConnectionType type, long time) throws Exception {
        // The device is on the network recorded, as the test request that follows a new row
        // checks (a different active network is recorded again).
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type == ConnectionType.WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        ConnectivityTracker.record(context, ConnectivityTracker.snapshot(context, time, type));
        shadowOf(Looper.getMainLooper()).idle();
        SdkState.getDbExecutor().submit(() -> { }).get();
        SdkState.getGenExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        SdkState.getDbExecutor().submit(() -> { }).get();
    }

    private int connectionRows() {
        return DatabaseUtils.countRows(SdkState.getDatabase(), ConnectionTable.CONNECTION_TABLE);
    }

    @Test
    public void aNewConnectionGetsARowAndTheSameOneDoesNot() throws Exception {
        long start = System.currentTimeMillis() - 10000L;
        record(ConnectionType.WIFI, start);
        assertEquals(1, connectionRows());
        int first = SdkState.connectionId;
        assertTrue(first > 0);
        assertEquals(ConnectionType.WIFI, SdkState.networkClass);

        record(ConnectionType.WIFI, start + 1000L);
        assertEquals(1, connectionRows());
        assertTrue(NetworkTaskQueue.enabled.get());

        record(ConnectionType.MOBILE, start + 2000L);
        assertEquals(2, connectionRows());
        assertEquals(first + 1, SdkState.connectionId);
        assertEquals(ConnectionType.MOBILE, SdkState.networkClass);
        // The Wi-Fi row was ended when the mobile connection started.
        assertEquals(UtilityFunctions.millisToSeconds(start + 2000L), ConnectionTable.getTimestamp(first, "C5"));
    }

    @Test
    public void startingTheReceiversRecordsTheCurrentConnection() throws Exception {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(AutomatedCollection.connectivityReceiver);
        try {
            AutomatedCollection.setUpReceivers();
            shadowOf(Looper.getMainLooper()).idle();
            SdkState.getDbExecutor().submit(() -> { }).get();
            assertEquals(1, connectionRows());
            assertEquals(ConnectionInformation.getActiveConnectionType(context), SdkState.networkClass);
        } finally {
            AutomatedCollection.stopReceivers();
            LocalBroadcastManager.getInstance(context).registerReceiver(AutomatedCollection.connectivityReceiver,
                    new IntentFilter("tusdk_7"));
        }
    }

    @Test
    public void aDeviceRecordThatNoLongerMatchesStartsAFreshDatabase() throws Exception {
        // The user agent a device's runtime sets; the device row requires one.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        long now = System.currentTimeMillis();
        AutomatedCollection.insertDeviceInfoIfNeeded(UtilityFunctions.millisToSeconds(now));
        assertEquals(1, DatabaseUtils.countRows(SdkState.getDatabase(), DeviceTable.TABLE_NAME));
        assertEquals(false, AutomatedCollection.archiveIfNeeded(now));

        // A new device config revision no longer matches the stored device row; with no QoS rows
        // to keep, the tables are cleared and the device row is written again.
        SdkState.lastDevConfig = "r2";
        assertTrue(AutomatedCollection.archiveIfNeeded(now));
        assertEquals(1, DatabaseUtils.countRows(SdkState.getDatabase(), DeviceTable.TABLE_NAME));
        assertEquals(false, AutomatedCollection.archiveIfNeeded(now));
    }
}
