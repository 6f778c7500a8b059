package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The active tests' results as the upload sends them, and their codecs' rules. */
@RunWith(RobolectricTestRunner.class)
public class TestResultReportTest {
    private UploadServer server;
    private final InMemoryResults store = new InMemoryResults();

    @Before
    public void start() throws Exception {
        server = new UploadServer();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void eachTestsResultIsPostedUnderItsReportKeys() throws Exception {
        String url = server.url();
        store.insert(new UdpResult(1, 10, "udp", "UDP", url, 100, 1.236, "[]", "127.0.0.1", "127.0.0.1", true, 50,
                160, "1,2", "0,1", 800, "train"));
        store.insert(new UploadSpeedResult(2, 11, "ul", "UPLOAD_SPEED", url, 101, 40L, 9.5, 9.0, 2000L, null, "1000",
                null, "127.0.0.1", "127.0.0.1", 2, null, false, null, "TRAFFIC", 9.4, 8.9));
        store.insert(new TracerouteResult(3, 12, "tr", "TRACEROUTE", url, 102, new JSONArray().put("hop1"),
                new JSONArray(), "127.0.0.1", null));
        store.insert(new IcmpThroughputResult(4, 13, "icmp", "THROUGHPUT_ICMP", url, 103, 5, 56, null, null, 3.0, 1.0,
                2.0, 5, 0, 0.0, 280, 1, "127.0.0.1", null, null, null, null, null, null, null, null, null));
        store.insert(new HttpHeadLatencyJobResult(5, 14, "head", "HTTP_HEAD_LATENCY", url, 104, Collections.singletonList(
                new TestResult("http://127.0.0.1/", null, "local", 200, 12, null, 1000, 2000))));
        store.insert(daily(url));
        store.insert(flushedConnection(url, new DeviceLocation(null, 51.5, -0.12, 8.0, null, true, null, 1000L, "gps", null,
                null, null)));

        List<String> events = new ArrayList<>();
        newUploadTask(events).execute(7L, "upload", url, false);

        assertEquals(Collections.singletonList("finished"), events);
        assertTrue(store.results.isEmpty());
        Map<String, JSONObject> byType = new HashMap<>();
        for (String body : server.bodies) {
            JSONArray sent = new JSONArray(body);
            for (int i = 0; i < sent.length(); i++) {
                byType.put(sent.getJSONObject(i).getString("job_type"), sent.getJSONObject(i));
            }
        }
        JSONObject udp = byType.get("UDP");
        assertEquals(1.24, udp.getDouble("UDP_ECHO_FACTOR"), 0);
        assertEquals(1, udp.getInt("UDP_NETWORK_CHANGED"));
        assertEquals(800, udp.getInt("UDP_TARGET_SEND_KBPS"));
        assertEquals("1,2", udp.getString("UDP_RECEIVED_TIMES"));

        JSONObject upload = byType.get("UPLOAD_SPEED");
        assertEquals(9.5, upload.getDouble("SP_UL_SPEED"), 0);
        assertEquals("1000", upload.getString("SP_UL_FILESIZES"));
        // time, times and events are left out when unknown; the other fields are sent even when null
        assertFalse(upload.has("SP_UL_TIME") || upload.has("SP_UL_TIMES") || upload.has("SP_UL_EVENTS"));
        assertTrue(upload.isNull("SP_UL_CDN"));

        JSONObject traceroute = byType.get("TRACEROUTE");
        assertEquals(102L, traceroute.getLong("TIME"));
        assertEquals("[\"hop1\"]", traceroute.getString("TRACEROUTE"));
        assertEquals("[]", traceroute.getString("TR_EVENTS"));
        assertFalse(traceroute.has("TR_IP_ADDRESS"));

        JSONObject icmp = byType.get("THROUGHPUT_ICMP");
        assertEquals(56, icmp.getInt("THROUGHPUT_ICMP_CONFIG_PACKET_SIZE"));
        assertEquals(2.0, icmp.getDouble("THROUGHPUT_ICMP_AVG_LATENCY"), 0);
        assertFalse(icmp.has("THROUGHPUT_ICMP_CONFIG_PACKET_DELAY") || icmp.has("THROUGHPUT_ICMP_TRACEROUTE_TTL"));

        JSONObject entry = new JSONArray(byType.get("HTTP_HEAD_LATENCY").getString("http_head_latencies")).getJSONObject(0);
        assertEquals(200, entry.getInt("response_code"));
        assertEquals(12, entry.getLong("time"));
        assertFalse(entry.has("location") || entry.has("error"));

        JSONObject daily = byType.get("DAILY");
        assertEquals(Arrays.asList(1, 1, 0, 106L, "c1", 100L), Arrays.asList(daily.getInt("NETWORK_ROAMING"),
                daily.getInt("PM_ACCESS_FINE_LOCATION"), daily.getInt("PM_ACCESS_BACKGROUND_LOCATION"), daily.getLong("TIME"),
                daily.getString("CONNECTION_ID"), daily.getLong("CONNECTION_START_TIME")));
        assertEquals(0, daily.getInt("EXOPLAYER_DASH_AVAILABLE"));
        assertFalse(daily.has("SIM_CARRIER_ID"));

        JSONObject connection = byType.get("FLUSH_CONNECTION_INFO");
        assertEquals(Arrays.asList(8L, "flush", 0, 51.5, 1), Arrays.asList(connection.getLong("_id"), connection.getString("NAME"),
                connection.getInt("DEVICE_CONNECTION_IS_ROAMING"), connection.getDouble("LATITUDE"),
                connection.getInt("LOC_MOCKING_ENABLED")));
        assertEquals("234", new JSONObject(connection.getString("DEVICE_CONNECTION_CELL_TOWER")).getString("mcc"));
    }

    @Test
    public void flushedConnectionsReadBackAndAnInvalidLocationIsNotReported() throws Exception {
        ConnectionJsonCodec codec = new ConnectionJsonCodec();
        FlushConnectionEntry entry = flushedConnection("http://127.0.0.1/", new DeviceLocation(null, 95.0, 0.0, null, null,
                null, null, null, null, null, null, null));
        JSONObject json = codec.serialize(entry);
        FlushConnectionEntry back = codec.deserialize(json);
        assertEquals(Arrays.asList(8L, 17L, "c1", 13, false, "23410"), Arrays.asList(back.id, back.taskId, back.connectionId,
                back.deviceConnectionMobileSubtype, back.deviceConnectionIsRoaming, back.networkIdSim));
        assertEquals(Long.valueOf(5000L), back.cellTower.cellId);
        assertEquals(Double.valueOf(95.0), back.location.latitude);

        assertFalse(entry.toJson().has("LATITUDE"));
        json.remove("CONFIG_HASH");
        assertThrows(Exception.class, () -> codec.deserialize(json));
    }

    private static FlushConnectionEntry flushedConnection(String url, DeviceLocation location) {
        return new FlushConnectionEntry(8, 17, "flush", "FLUSH_CONNECTION_INFO", url, 107, "42", "dc", 3, "15", 35, 7L,
                "cohort", 2, 9, "hash", "c1", 0, 13, 100L, 200L,
                new CellTower(NetworkTypes.Generation.FOUR_G, "234", "10", 120, 7, 5000L, null, 1300), null, false, location,
                "23410", "net", null, null);
    }

    @Test
    public void dailyResultsReadBackWithOnlyTheirConnectionsIdAndStart() {
        ClientInfoConverter codec = new ClientInfoConverter();
        JSONObject json = codec.serialize(daily("http://127.0.0.1/"));
        DailyResult back = codec.deserialize(json);
        assertEquals(Arrays.asList(true, false, "c1", 100L, null, false), Arrays.asList(back.hasFineLocation,
                back.hasBackgroundLocation, back.connectionInfo.id, back.connectionInfo.startTime, back.connectionInfo.endTime,
                back.connectionInfo.isRoaming));
        assertNull(back.simCarrierId);

        json.remove("HAS_COARSE_LOCATION");
        assertThrows(Exception.class, () -> codec.deserialize(json));
    }

    private static DailyResult daily(String url) {
        return new DailyResult(7, 16, "daily", "DAILY", url, 106, 42L, "dc", 3, "15", 35, 7L, "cohort", 2, 9, "hash",
                true, true, false, true, true, false, "2.19.1", false, null, true, "2.19.1", "2.2.10", 21, 10, null,
                new DeviceConnection("c1", 0, 13, 100L, 200L, null, null, true, null, null, null, null, null), "internet", null);
    }

    @Test
    public void traceroutesReadBackFromTheirJsonAlsoWithoutTheirEvents() {
        TraceRouteJsonCodec codec = new TraceRouteJsonCodec();
        TracerouteResult result = new TracerouteResult(3, 12, "tr", "TRACEROUTE", "http://127.0.0.1/", 102,
                new JSONArray().put("hop1"), new JSONArray().put("done"), null, "127.0.0.1");

        JSONObject json = codec.serialize(result);
        TracerouteResult back = codec.deserialize(json);
        assertEquals(12L, back.taskId);
        assertEquals("hop1", back.traceroute.optString(0));
        assertEquals("done", back.events.optString(0));
        assertEquals("", back.endpoint);
        assertEquals("127.0.0.1", back.ipAddress);

        json.remove("TR_EVENTS");
        assertNull(codec.deserialize(json).events);
    }

    @Test
    public void headLatencyEndpointsTakeTheirDefaultsAndBadEntriesAreDropped() throws Exception {
        AdaptiveSettings settings = new AdaptiveSettings();
        TestSuiteCodec codec = new TestSuiteCodec(new EndpointConfigJsonMapper(settings), settings);
        TestSuite fallback = new TestSuite(Collections.emptyList());
        JSONObject json = new JSONObject().put("tests", new JSONArray()
                .put(new JSONObject().put("endpoint_type", 1).put("url", "http://127.0.0.1/"))
                .put(new JSONObject().put("endpoint_type", 2)));

        TestSuite suite = codec.fromJson(json, fallback);
        assertEquals(1, suite.tests.size());
        EndpointConfig endpoint = suite.tests.get(0);
        assertEquals(Arrays.asList(1, 1000, true, 2000), Arrays.asList(endpoint.endpointType,
                endpoint.connectionTimeoutMs, endpoint.followRedirects, endpoint.testTimeoutMs));
        assertEquals(endpoint.url, codec.toJson(suite).getJSONArray("tests").getJSONObject(0).getString("url"));

        assertTrue(fallback == codec.fromJson(new JSONObject(), fallback));
        assertNull(new EndpointConfigJsonMapper(settings).fromJson(null));
    }

    @Test
    public void downloadResultsReadBackWithTheirUnknownStringsLeftOut() throws Exception {
        ThroughputDownloadConverter codec = new ThroughputDownloadConverter();
        ThroughputDownloadResult2 result = new ThroughputDownloadResult2(6, 15, "dl", 105, "http://127.0.0.1/",
                "THROUGHPUT_DOWNLOAD", 8000.5, 7900.0, "127.0.0.1", null, 1000000L, 0, 3, 20, 25, null, null, "[10,20]",
                "[500,1000]", null, null);

        JSONObject json = codec.serialize(result);
        assertFalse(json.has("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC") || json.has("THROUGHPUT_DOWNLOAD_EVENTS"));
        assertEquals(json.toString(), result.toJson().toString());
        ThroughputDownloadResult2 back = codec.deserialize(json);
        assertEquals(8000.5, back.downloadSpeed, 0);
        assertEquals("[10,20]", back.times);
        assertNull(back.awsEdgeLocation);
        assertEquals(new ThroughputDownloadMapper().convert(result), new ThroughputDownloadMapper().convert(back));

        json.remove("THROUGHPUT_DOWNLOAD_TTFB");
        assertThrows(Exception.class, () -> codec.deserialize(json));
    }

    @Test
    public void recipesLeaveOutEmptyRuleListsAndDropThoseWithoutAResult() throws Exception {
        RecipeCodec codec = new RecipeCodec(new AdaptiveSettings());
        Recipe recipe = new Recipe("wifi", "weak", Collections.singletonList(new Rule("rssi", "lt", -80)),
                Collections.emptyList(), new AssistantResult(5, 1, null));
        JSONObject json = codec.recipeToJson(recipe);
        assertFalse(json.getJSONObject("field_rules").has("OR"));

        JSONObject noResult = new JSONObject(json.toString());
        noResult.remove("analysis_result");
        RecipeSet set = codec.parseRecipes(new JSONArray().put(json).put(noResult), null);
        assertEquals(1, set.recipes.size());
        Recipe back = set.recipes.get(0);
        assertEquals(-80, back.andRules.get(0).expectedValue);
        assertTrue(back.orRules.isEmpty());
        assertEquals(new AssistantResult(5, 1, null), back.analysisResult);
    }

    @Test
    public void throughputItemsTakeTheirDefaultsAndOneBadItemEmptiesTheList() throws Exception {
        TestConfigJsonConverter downloads = new TestConfigJsonConverter(new AdaptiveSettings());
        JSONArray items = new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1/dl")
                .put("test_size", TestSizeProfile.MICRO_TEST.getValue()));
        ThroughputDownloadTestConfig item = downloads.fromJsonArray(items).get(0);
        assertEquals(Arrays.asList(25000L, 0L, -1), Arrays.asList(item.getTimeoutMs(), item.getMonitorCollectionRateMs(),
                item.getProbability()));
        assertEquals(TestSizeProfile.MICRO_TEST, item.getTestSize());
        items.put(new JSONObject().put("test_size", 1));
        assertTrue(downloads.fromJsonArray(items).isEmpty());

        TestConfigConverter uploads = new TestConfigConverter(new AdaptiveSettings());
        ThroughputUploadTestConfig upload = new ThroughputUploadTestConfig("http://127.0.0.1/ul", "POST", null, 5, 100L,
                TestSizeProfile.MICRO_TEST, null);
        JSONArray json = uploads.toJsonArray(Collections.singletonList(upload));
        assertFalse(json.getJSONObject(0).has("timeout_ms") || json.getJSONObject(0).has("probability"));
        assertEquals(new ThroughputUploadTestConfig("http://127.0.0.1/ul", "POST", 25000L, 5, 100L,
                TestSizeProfile.MICRO_TEST, -1), uploads.fromJsonArray(json).get(0));
    }

    @Test
    public void connectionListsReadBackWithTheirTowerAndLocationAndUnknownsLeftOut() {
        JsonListConverter codec = new JsonListConverter(new DeviceConnectionCodec());
        CellTower tower = new CellTower(NetworkTypes.Generation.FOUR_G, "234", "10", 120, 7, 5000L, null, 1300);
        DeviceLocation location = new DeviceLocation(null, 51.5, -0.12, 8.0, null, null, null, 1000L, "gps", null, null, null);
        ArrayList<DeviceConnection> connections = new ArrayList<>(Arrays.asList(
                new DeviceConnection("c1", 0, 13, 100L, 200L, tower, null, true, location, "23410", "net", 1, 150L),
                new DeviceConnection("c2", 1, null, 300L, null, null, "02:00:00:00:00:01", null, null, null, null, null, null)));

        JSONArray json = (JSONArray) codec.convert(connections);
        assertFalse(json.optJSONObject(1).has("device_connection_end_time"));
        List<?> back = (List<?>) codec.convertBack(json);
        DeviceConnection first = (DeviceConnection) back.get(0);
        assertEquals(Arrays.asList("c1", 13, 200L, true, 1, 150L), Arrays.asList(first.id, first.mobileSubtype, first.endTime,
                first.isRoaming, first.nrState, first.lastTaskTime));
        assertEquals(Arrays.asList(NetworkTypes.Generation.FOUR_G, "10", 120, 5000L, null, 1300), Arrays.asList(
                first.cellTower.generation, first.cellTower.mnc, first.cellTower.areaCode, first.cellTower.cellId,
                first.cellTower.bandwidth, first.cellTower.arfcn));
        assertEquals(-0.12, first.location.longitude, 0);
        assertNull(first.networkIdSim);
        DeviceConnection second = (DeviceConnection) back.get(1);
        assertEquals(Arrays.asList(null, null, false, "02:00:00:00:00:01"), Arrays.asList(second.endTime, second.cellTower,
                second.isRoaming, second.wifiBssid));
    }

    private UploadTask newUploadTask(List<String> events) {
        Context context = RuntimeEnvironment.getApplication();
        LowMemoryMonitor memory = new LowMemoryMonitor(context,
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), new KeySet(), null);
        ActionCallback callback = new ActionCallback() {
            @Override
            public BackgroundConfig getConfig() {
                return new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L, false, false, false, 0,
                        false, false, false, false, false);
            }

            @Override
            public void onJobFinished(long taskId, String taskName, String jobType) {
                events.add("finished");
            }

            @Override
            public void onJobFailed(long taskId, String taskName, String jobType) {
                events.add("failed");
            }

            @Override
            public void onJobStopped(long taskId, String taskName, String jobType) {
                events.add("stopped");
            }
        };
        return new UploadTask(new DataSource(context), new ConsentChecker(true), new UploadCoordinator(store, 5000),
                new AdaptiveSettings(), new ElapsedClock(), memory, store, new UploadTaskTest.Connected(),
                new ArrayList<>(), TestType.SEND_RESULTS, callback);
    }
}
