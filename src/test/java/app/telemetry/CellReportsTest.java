package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

@RunWith(RobolectricTestRunner.class)
public class CellReportsTest {
    static CellInfoLte lte() {
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setTimeStampNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime() - 2000))
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("234").setMnc("015").setCi(1234567)
                        .setPci(301).setTac(4100).setEarfcn(6300).setBandwidth(20000)
                        .setAdditionalPlmns(Arrays.asList("23420")).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-97).setRsrq(-11)
                        .setRssnr(12).setCqi(9).setTimingAdvance(3).build())
                .build();
    }

    static CellInfoGsm gsm() {
        return CellInfoGsmBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("234").setMnc("10").setLac(17)
                        .setCid(4242).setArfcn(60).setBsic(5).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).setTimingAdvance(4).build())
                .build();
    }

    @Test
    public void lteReportOnACurrentReleaseKeepsCodesAsTextAndItsStampOnWallTime() throws Exception {
        long before = System.currentTimeMillis();
        JSONObject json = new LteCellInfo(lte(), new ConnectivityInfo(35)).json;

        assertEquals("lte", json.getString("type"));
        assertEquals("015", json.get("mnc"));
        assertEquals("234", json.get("mcc"));
        assertEquals(1234567, json.getInt("ci"));
        assertEquals(301, json.getInt("pci"));
        assertEquals(6300, json.getInt("erfcn"));
        assertEquals(-97, json.getInt("rsrp"));
        assertEquals(true, json.getBoolean("registered"));
        assertEquals("23420", json.getJSONArray("additional_plmns").getString(0));
        // The stamp was 2 s old on the elapsed clock.
        long absolute = json.getLong("timestamp_absolute");
        assertTrue(absolute >= before - 2100 && absolute <= System.currentTimeMillis() - 1900);
    }

    @Test
    public void olderReleasesWriteNullsForFieldsTheyLackAndLeaveOutPlmns() throws Exception {
        JSONObject lte = new LteCellInfo(lte(), new ConnectivityInfo(23)).json;
        assertEquals(JSONObject.NULL, lte.get("erfcn"));
        assertEquals(JSONObject.NULL, lte.get("bandwidth"));
        assertEquals(JSONObject.NULL, lte.get("rsrp"));
        assertEquals(234, lte.get("mcc"));
        assertFalse(lte.has("additional_plmns"));
        assertFalse(lte.has("rssi"));
        assertEquals(JSONObject.NULL, lte.get("connection_status"));

        JSONObject gsm = new GsmCellReport(gsm(), new ConnectivityInfo(24)).json;
        assertEquals(60, gsm.getInt("arfcn"));
        assertEquals(JSONObject.NULL, gsm.get("bsic"));
        assertEquals(JSONObject.NULL, gsm.get("timing_advance"));
        assertEquals(10, gsm.get("mnc"));
    }

    @Test
    public void gsmAndWcdmaReportsCarryTheirOwnFields() throws Exception {
        JSONObject gsm = new GsmCellReport(gsm(), new ConnectivityInfo(35)).json;
        assertEquals("gsm", gsm.getString("type"));
        assertEquals(17, gsm.getInt("lac"));
        assertEquals(4242, gsm.getInt("cid"));
        assertEquals(5, gsm.getInt("bsic"));
        assertEquals(4, gsm.getInt("timing_advance"));
        assertEquals(false, gsm.getBoolean("registered"));

        CellInfoWcdma cell = CellInfoWcdmaBuilder.newBuilder()
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc("310").setMnc("260").setLac(99)
                        .setCid(777).setUarfcn(10700).build()).build();
        JSONObject wcdma = new WcdmaCellInfo(cell, new ConnectivityInfo(35)).json;
        assertEquals("wcdma", wcdma.getString("type"));
        assertEquals("310", wcdma.get("mcc"));
        assertEquals(777, wcdma.getInt("cid"));
        assertEquals(99, wcdma.getInt("lac"));
        assertEquals(10700, wcdma.getInt("uarfcn"));
    }

    @Test
    public void endcIsReadFromTheCellsTextAndIsFalseWithoutIt() {
        LteCellInfo report = new LteCellInfo(lte(), new ConnectivityInfo(35));
        assertTrue(report.isEndcAvailable("CellConfigLte :{ isEndcAvailable = true }"));
        assertFalse(report.isEndcAvailable("CellConfigLte :{ isEndcAvailable = false }"));
        assertFalse(report.isEndcAvailable("CellInfoLte:{}"));
    }
}
