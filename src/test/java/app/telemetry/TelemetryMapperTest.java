package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** A device sample flattened into one record, and the NR cell config merged over its fallback. */
public class TelemetryMapperTest {
    private final TelemetryMapper mapper = new TelemetryMapper(granted -> granted == null ? -1 : (granted ? 1 : 0));

    @Test
    public void aSampleBecomesPrefixedColumns() {
        TelemetrySnapshot data = new TelemetrySnapshot();
        data.id = 7L;
        data.time = 1_700_000_000_000L;
        data.name = "CORE";
        data.dataSettings = new TelemetrySnapshot.DataSettings();
        data.dataSettings.dataEnabled = true;
        data.serviceState = new TelemetrySnapshot.ServiceStateInfo();
        data.serviceState.isManual = false;
        data.serviceState.roaming = true;
        data.permissionState = new TelemetrySnapshot.Permissions();
        data.permissionState.accessFineLocation = true;
        data.lteCellInfo = new TelemetrySnapshot.LteCell();
        data.lteCellInfo.mcc = 234;
        data.dataTrafficStats = new TelemetrySnapshot.DataTrafficStats();
        data.dataTrafficStats.deltaRxBytesCell = 4096L;
        data.connectionInfo = new DeviceConnection("c-1", 0, 13, 5L, null, null, null, false, null, null, null, null, null);
        data.storageInfo = new DeviceInfoCoreResult(10L, null, 30L, 40L);
        data.isConnected = false;

        Map<String, Object> out = mapper.convert(data);

        assertEquals(7L, out.get("_id"));
        assertEquals("CORE", out.get("NAME"));
        assertEquals(1, out.get("DATA_ENABLED"));
        assertEquals(0, out.get("SS_IS_MANUAL"));
        assertEquals(1, out.get("SS_ROAMING"));
        assertEquals(1, out.get("PM_ACCESS_FINE_LOCATION"));
        // permission flags go through the converter even when unknown
        assertEquals(-1, out.get("PM_READ_PHONE_STATE"));
        assertEquals(234, out.get("LTE_MCC"));
        assertEquals(4096L, out.get("DT_DELTA_RX_BYTES_CELL"));
        assertEquals("c-1", out.get("CONNECTION_ID"));
        assertEquals(5L, out.get("CONNECTION_START_TIME"));
        assertEquals(10L, out.get("DEVICE_STORAGE_FREE_BYTES"));
        assertFalse(out.containsKey("DEVICE_STORAGE_USED_BYTES"));
        assertEquals(0, out.get("IS_CONNECTED"));
    }

    @Test
    public void unknownValuesAndAnInvalidFixLeaveTheirKeysOut() {
        TelemetrySnapshot data = new TelemetrySnapshot();
        data.dataSettings = new TelemetrySnapshot.DataSettings();
        data.deviceLocation = new DeviceLocation(12.0, 95.0, 0.5, 3.0, 1L, false, 0.0, 2L, "gps", null, null, null);

        Map<String, Object> out = mapper.convert(data);

        assertFalse(out.containsKey("DATA_ENABLED"));
        assertFalse(out.containsKey("ALTITUDE"));
        assertFalse(out.containsKey("LOC_PROVIDER"));
        assertFalse(out.containsKey("PM_READ_PHONE_STATE"));
        assertFalse(out.containsKey("IS_CONNECTED"));
        // the top-level identity keys are written even when null
        assertTrue(out.containsKey("TIME"));
        assertNull(out.get("TIME"));

        data.deviceLocation = new DeviceLocation(12.0, 51.5, -0.1, 3.0, 1L, null, 0.0, 2L, "gps", null, null, null);
        out = mapper.convert(data);
        assertEquals(51.5, out.get("LATITUDE"));
        assertEquals("gps", out.get("LOC_PROVIDER"));
        assertFalse(out.containsKey("LOC_MOCKING_ENABLED"));
    }

    @Test
    public void receivedCellConfigOverridesOnlyTheKeysItHolds() throws Exception {
        int[] errors = {0};
        CellTowerParser parser = new CellTowerParser(new AdaptiveSettings() {
            @Override
            public void reportError() {
                errors[0]++;
            }
        });
        Config fallback = new Config(100L, 200L, 60_000L);

        Config merged = parser.parseCellConfig(new JSONObject().put("nr_cell_max_nrarfcn", 875_000L), fallback);
        assertEquals(100L, merged.minNrarfcn);
        assertEquals(875_000L, merged.maxNrarfcn);
        assertEquals(60_000L, merged.freshnessMs);

        assertSame(fallback, parser.parseCellConfig(null, fallback));
        assertEquals(0, errors[0]);
    }
}
