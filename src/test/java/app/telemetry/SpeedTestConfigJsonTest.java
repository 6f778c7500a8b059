package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The throughput server selection settings: JSON both ways, partial overrides and the fallback rules. */
public class SpeedTestConfigJsonTest {
    private int errors;
    private final AdaptiveSettings reporter = new AdaptiveSettings() {
        @Override
        public void reportError() {
            errors++;
        }
    };
    private final SpeedTestConfigJson codec = new SpeedTestConfigJson(new ServerListJson(reporter), reporter);
    private final ServerSelectionConfig fallback = new ServerSelectionConfig(100, 900, 700, 400, 300, 150, "latency",
            List.of(new ServerResponseTestServer(51.5, -0.12, "dl.local")),
            List.of(new ServerResponseTestServer(51.5, -0.12, "ul.local")),
            List.of());

    @Test
    public void writtenSettingsReadBackAndAPartialObjectOverridesOnlyWhatItNames() throws Exception {
        ServerSelectionConfig empty = new ServerSelectionConfig(0, 0, 0, 0, 0, 0, "", List.of(), List.of(), List.of());
        ServerSelectionConfig read = codec.fromJson(new JSONObject(codec.toJson(fallback).toString()), empty);
        assertEquals(150, read.latencyThreshold4g);
        assertEquals("latency", read.method);
        assertEquals(fallback.downloadServers, read.downloadServers);
        assertEquals(fallback.uploadServers, read.uploadServers);

        JSONObject partial = new JSONObject()
                .put("server_selection_latency_threshold_4g", 80)
                .put("upload_servers", new JSONArray().put(new JSONObject().put("latitude", 1.0).put("longitude", 2.0).put("server", "127.0.0.1")));
        ServerSelectionConfig merged = codec.fromJson(partial, fallback);
        assertEquals(80, merged.latencyThreshold4g);
        assertEquals(900, merged.latencyThreshold2g);
        assertEquals(fallback.downloadServers, merged.downloadServers);
        assertEquals(List.of(new ServerResponseTestServer(1.0, 2.0, "127.0.0.1")), merged.uploadServers);
        assertEquals(0, errors);
    }

    @Test
    public void brokenServerListsFallBack() throws Exception {
        assertSame(fallback, codec.fromJson(null, fallback));

        // a server list that is no array: the whole fallback, thresholds read before it included
        JSONObject notArray = new JSONObject().put("server_selection_latency_threshold", 5).put("download_servers", "dl.local");
        assertSame(fallback, codec.fromJson(notArray, fallback));
        assertEquals(1, errors);

        // one entry without coordinates empties that list only
        JSONObject badEntry = new JSONObject().put("latency_servers", new JSONArray()
                .put(new JSONObject().put("latitude", 1.0).put("longitude", 2.0).put("server", "a"))
                .put(new JSONObject().put("server", "b")));
        ServerSelectionConfig read = codec.fromJson(badEntry, fallback);
        assertTrue(read.latencyServers.isEmpty());
        assertEquals(fallback.downloadServers, read.downloadServers);
        assertEquals(2, errors);
    }
}
