package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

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

@RunWith(RobolectricTestRunner.class)
public class ConnectionSignalTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SdkState.appContext = context;
        // The collector's settings are read again from this test's preferences (the defaults).
        QoSSettings.instance = null;
        SdkState.collector = null;
        NetworkTaskQueue.enabled.set(false);
    }

    @After
    public void tearDown() {
        QueueMaintenance.clearQueue();
        NetworkTaskQueue.enabled.set(true);
        DeviceCapabilities.fixTimeMillis = 0;
    }

    private static CellSignalStrengthLte lteSignal(int timingAdvance) {
        return CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).setRsrp(-100).setRsrq(-10)
                .setRssnr(40).setCqi(9).setTimingAdvance(timingAdvance).build();
    }

    private static List<CellInfo> servingLteCell() {
        return Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("234").setMnc("15").setCi(12345)
                        .setPci(100).setTac(200).setEarfcn(1300).build())
                .setCellSignalStrength(lteSignal(5000)).build());
    }

    @Test
    public void servingLteCellIsListedWithItsSignal() {
        List<CellInfoRecord> records = ConnectionInformation.getCellInfoList(context, NetworkType.LTE, null, servingLteCell());

        assertEquals(1, records.size());
        CellInfoRecord lte = records.get(0);
        assertEquals(12345L, lte.cellId);
        assertEquals(-100, lte.rsrp);
        assertEquals(-10, lte.rsrq);
        // CQI is 0..15; it was once checked against the RSRP window and always dropped.
        assertEquals(9, lte.cqi);
        // A timing advance above 1282 is out of the LTE range.
        assertEquals(-32768, lte.timingAdvance);
    }

    @Test
    public void cellConnectionRecordTakesTheServingCell() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The record reads through the SDK's one telephony source.
        TelephonyManager tm = AppServices.getInstance().getTelephonyManager();
        shadowOf(tm).setNetworkOperator("23415");
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setAllCellInfo(servingLteCell());
        shadowOf(tm).setCallbackCellInfos(servingLteCell());

        CellConnectionInfo info = new CellConnectionInfo(context, 1000L, ConnectionType.MOBILE);

        assertEquals(12345L, info.cellTimestamp);
        assertEquals(200, info.locationAreaCode);
        assertEquals(100, info.cellPci);
        assertEquals(1300, info.cellFrequency);
        assertEquals("234", info.mobileCountryCode);
        assertEquals("15", info.mobileNetworkCode);
        assertEquals(TechnologyGroup._4G, info.networkType);
    }

    @Test
    public void lteSignalFillsTheServingCellParams() {
        WifiParams params = new WifiParams();

        ConnectionInformation.fillLteSignal(params, null, lteSignal(10));

        assertEquals(-70, params.rssi);
        assertEquals(-100, params.rsrp);
        assertEquals(-10, params.rsrq);
        // RSSNR is read only from the aggregate SignalStrength, which is absent here.
        assertEquals(-32768, params.rssnr);
        assertEquals(9, params.cqi);
        assertEquals(10, params.timingAdvance);
    }

    @Test
    public void connectionReportNeedsAFixAndWaitsForItsInterval() {
        long now = 1_700_000_000_000L;
        ResultRecord wifi = new ResultRecord(ConnectionType.WIFI, 0, "op", now, -16384, -16384, "\"home\"",
                "02:00:00:00:00:01", 0, 0, "-16384", "-16384", 0, 0, 0, 0, 0, 0, 0, 0, "-16384", "-16384", 0, 0,
                0, "[]", "[]", 0, "[]", "[]", "[]", 0, "[]", 0, 0, 0, "[]", 0);

        // Without a kept location fix nothing is reported.
        assertNull(ConnectionInformation.createConnectionReporter(context, wifi, true, true, now));

        DeviceCapabilities.latitude = 51.5;
        DeviceCapabilities.longitude = -0.12;
        DeviceCapabilities.fixTimeMillis = System.currentTimeMillis();
        ConnDetailsReporter reporter = ConnectionInformation.createConnectionReporter(context, wifi, true, true, now);
        assertNotNull(reporter);
        assertEquals("02:00:00:00:00:01", reporter.bssid);
        assertTrue(reporter.enabled);
        reporter.run();
        assertEquals(now, ConnDetailsReporter.getLastReportTime(context, true));

        // The next report waits for the background interval (300000 ms by default).
        assertNull(ConnectionInformation.createConnectionReporter(context, wifi, true, true, now + 1000));
        assertNotNull(ConnectionInformation.createConnectionReporter(context, wifi, true, true, now + 300001));
    }
}
