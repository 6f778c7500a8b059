package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Wi-Fi scan's networks through the scan codecs to the report JSON and the result table's row. */
@RunWith(RobolectricTestRunner.class)
public class WifiScanCodecTest {
    private static final DeviceLocation HERE = new DeviceLocation(35.0, 51.5226, -0.1571, 12.0, 900L, false,
            1.5, 1_700_000_000_000L, "fused", 30.0, 2.5f, 4.0f);

    private static WifiNetwork network(ScanResult scan, DeviceLocation location, String elements) {
        return new WifiNetwork(7, 3, "wifi-scan", "WIFI_SCAN", 1_700_000_001_000L, "https://127.0.0.1/results",
                "1.4.2", "dc-9", 12, "15", 35, 140L, "cohort-a", 4, 21, "c0ffee", null, null,
                scan.BSSID, scan.SSID, scan.level, scan.frequency, scan.capabilities, scan.channelWidth, null,
                elements, location);
    }

    private static List<ScanResult> scanOnDevice() {
        ScanResult office = new ScanResult();
        office.BSSID = "aa:bb:cc:dd:ee:01";
        office.SSID = "Office";
        office.level = -58;
        office.frequency = 5180;
        office.capabilities = "[WPA2-PSK-CCMP][ESS]";
        office.channelWidth = ScanResult.CHANNEL_WIDTH_80MHZ;
        ScanResult cafe = new ScanResult();
        cafe.BSSID = "aa:bb:cc:dd:ee:02";
        cafe.SSID = "Cafe";
        cafe.level = -81;
        cafe.frequency = 2437;
        cafe.capabilities = "[ESS]";
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(office, cafe));
        return wifi.getScanResults();
    }

    @Test
    public void scanResultGoesToJsonAndBack() throws Exception {
        List<ScanResult> scan = scanOnDevice();
        List<WifiNetwork> networks = new ArrayList<>();
        networks.add(network(scan.get(0), HERE, "dd0500"));
        networks.add(network(scan.get(1), null, null));
        WifiScanResult result = new WifiScanResult(7, 3, "wifi-scan", "WIFI_SCAN", "https://127.0.0.1/results", 1_700_000_001_000L, networks);
        WifiScanJsonMapper mapper = new WifiScanJsonMapper(new WifiScanCodec());

        JSONObject json = mapper.serialize(result);
        assertEquals("wifi-scan", json.getString("task_name"));
        JSONArray items = json.getJSONArray("WIFI_RESULT_ITEMS");
        assertEquals(2, items.length());
        JSONObject office = items.getJSONObject(0);
        assertEquals("aa:bb:cc:dd:ee:01", office.getString("wifi_bssid"));
        assertEquals(-58, office.getInt("wifi_rssi"));
        assertEquals(5180, office.getInt("wifi_frequency"));
        assertEquals(ScanResult.CHANNEL_WIDTH_80MHZ, office.getInt("wifi_channel_width"));
        assertEquals("cohort-a", office.getString("COHORT_ID"));
        assertFalse(office.has("CONNECTION_ID"));
        assertFalse(items.getJSONObject(1).has("wifi_scan_location"));

        // The report goes through its text form, as it is stored, and reads back whole.
        WifiScanResult back = mapper.deserialize(new JSONObject(json.toString()));
        assertEquals(3, back.taskId);
        assertEquals(2, back.scanResults.size());
        WifiNetwork officeBack = back.scanResults.get(0);
        assertEquals("Office", officeBack.wifiSsid);
        assertEquals("dd0500", officeBack.wifiInformationElements);
        assertEquals(Double.valueOf(51.5226), officeBack.wifiScanLocation.latitude);
        assertEquals(Boolean.FALSE, officeBack.wifiScanLocation.mockingEnabled);
        assertEquals(Float.valueOf(2.5f), officeBack.wifiScanLocation.mslAltitudeAccuracyMeters);
        WifiNetwork cafeBack = back.scanResults.get(1);
        assertNull(cafeBack.wifiScanLocation);
        assertNull(cafeBack.wifiInformationElements);
        assertNull(cafeBack.connectionStartTime);
    }

    @Test
    public void aNetworkMissingARequiredKeyDoesNotReadBack() throws Exception {
        JSONObject json = new WifiScanCodec().serialize(network(scanOnDevice().get(0), null, null));
        json.remove("wifi_capabilities");
        try {
            new WifiScanCodec().deserialize(json);
            throw new AssertionError("read back without wifi_capabilities");
        } catch (Exception expected) {
            // the codec rethrows the JSONException unchecked
            assertTrue(expected instanceof org.json.JSONException);
        }
    }

    @Test
    public void rowHoldsLocationOnlyWhenValid() {
        ScanResult office = scanOnDevice().get(0);
        Map<?, ?> row = (Map<?, ?>) new ScanResultMapper().convert(network(office, HERE, null));
        assertEquals("aa:bb:cc:dd:ee:01", row.get("WF_BSSID"));
        assertEquals(-58, row.get("WF_RSSI"));
        assertEquals("wifi-scan", row.get("NAME"));
        assertEquals(1_700_000_001_000L, row.get("TIME"));
        assertEquals(51.5226, row.get("LATITUDE"));
        assertEquals(0, row.get("LOC_MOCKING_ENABLED"));
        assertFalse(row.containsKey("WF_STANDARD"));
        assertFalse(row.containsKey("WF_INFORMATION_ELEMENTS"));

        DeviceLocation noFix = new DeviceLocation(35.0, null, -0.1571, 12.0, 900L, true, null, null, "fused", null, null, null);
        Map<?, ?> withoutFix = (Map<?, ?>) new ScanResultMapper().convert(network(office, noFix, null));
        assertFalse(withoutFix.containsKey("ALTITUDE"));
        assertFalse(withoutFix.containsKey("LOC_MOCKING_ENABLED"));
        assertTrue(withoutFix.containsKey("WF_SSID"));
    }

    @Test
    public void informationElementsAreLeftOutWhenUnknown() {
        WifiInformation known = new WifiInformation(4, 3, "wifi-ie", 1_700_000_002_000L, "WIFI_INFORMATION_ELEMENTS", "https://127.0.0.1/results", "dd0500");
        WifiInformation unknown = new WifiInformation(5, 3, "wifi-ie", 1_700_000_002_000L, "WIFI_INFORMATION_ELEMENTS", "https://127.0.0.1/results", null);
        WifiRecordSerializer serializer = new WifiRecordSerializer();

        WifiInformation knownBack = serializer.deserialize(serializer.serialize(known));
        assertEquals("dd0500", knownBack.informationElements);
        assertEquals(1_700_000_002_000L, knownBack.timeOfResult);
        assertEquals(Map.of("WF_INFORMATION_ELEMENTS", "dd0500"), new WifiInformationConverter().convert(known));

        JSONObject unknownJson = serializer.serialize(unknown);
        assertFalse(unknownJson.has("wifi_information_elements"));
        assertNull(serializer.deserialize(unknownJson).informationElements);
        assertTrue(((Map<?, ?>) new WifiInformationConverter().convert(unknown)).isEmpty());
    }
}
