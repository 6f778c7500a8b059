package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** A downloaded dynamic QoS test: its keys override the default test, what it leaves out comes from the default. */
public class DynamicTestConfigTest {
    private final DynamicTest defaults = new DynamicTest(new ArrayList<>(Arrays.asList("23410")), new ArrayList<>(),
            new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), TestSizeProfile.MICRO_TEST, 15000, 15000, 0, 0L,
            "default", new JSONObject(), "http://127.0.0.1/download", "http://127.0.0.1/upload", "PUT", "127.0.0.1",
            56, 20, 2000, 100, 11, 12, 13, 0, 0, 0);

    @Test
    public void presentKeysOverrideAndMissingOnesComeFromTheDefault() throws Exception {
        JSONObject spec = new JSONObject("{\"conditions\":{\"mccTestFilter\":[\"234\"],\"tutMonthlyQuota\":5000000},"
                + "\"config\":{\"throughputTestSize\":8,\"qtServers\":[{\"url\":\"127.0.0.1\"}],\"serverResponseTestTimeout\":500}}");
        DynamicTest test = ConfigurationContainer.parseQoSConfig(spec, "t1", defaults);

        assertEquals("t1", test.id);
        assertEquals(Arrays.asList("234"), test.mccFilter);
        assertSame(defaults.mccmncFilter, test.mccmncFilter);
        assertEquals(5000000L, test.tutMonthlyQuota);
        assertEquals(TestSizeProfile.MASSIVE_TEST2010, test.throughputTestSize);
        assertEquals(1, test.qtServers.getJSONArray("qtServers").length());
        assertEquals(500, test.serverResponseTestTimeout);
        assertEquals("http://127.0.0.1/download", test.throughputTestDownloadUrl);
        assertEquals(20, test.numberOfServerResponseTestPackets);
        // The deltas are never taken from the entry.
        assertEquals(11, test.serverResponseTestDelta);
        assertEquals(13, test.minResponseDelta);

        DynamicTest bare = ConfigurationContainer.parseQoSConfig(new JSONObject(), "t2", defaults);
        assertSame(defaults.throughputTestSize, bare.throughputTestSize);
        assertSame(defaults.qtServers, bare.qtServers);
    }

    @Test
    public void anEntryWithTwoEmptySectionsOrAMalformedValueIsDropped() throws Exception {
        assertNull(ConfigurationContainer.parseQoSConfig(new JSONObject("{\"conditions\":{},\"config\":{}}"), "t3", defaults));
        assertNull(ConfigurationContainer.parseQoSConfig(new JSONObject("{\"config\":{\"throughputTestSize\":\"big\"}}"), "t4", defaults));
    }
}
