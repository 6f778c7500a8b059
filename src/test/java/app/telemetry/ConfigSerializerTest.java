package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The video page client settings: JSON both ways, keys present override, the user agent optional. */
public class ConfigSerializerTest {
    private final ConfigSerializer serializer = new ConfigSerializer(new AdaptiveSettings());
    private final ConfigRecord defaults = new ConfigRecord("http://127.0.0.1/player", "k1", "WEB", "2.0", null);

    @Test
    public void presentKeysOverrideTheRecordAndAMissingUserAgentIsLeftOut() throws Exception {
        JSONObject written = serializer.toJson(defaults);
        assertTrue(!written.has("user_agent"));
        ConfigRecord same = serializer.fromJson(new JSONObject(written.toString()), new ConfigRecord("", "", "", "", "UA"));
        assertEquals("http://127.0.0.1/player", same.url);
        assertEquals("2.0", same.clientVersion);
        assertEquals("UA", same.userAgent);

        ConfigRecord merged = serializer.fromJson(new JSONObject().put("client_version", "3.1").put("user_agent", "Agent"), defaults);
        assertEquals("k1", merged.key);
        assertEquals("3.1", merged.clientVersion);
        assertEquals("Agent", merged.userAgent);
        assertSame(defaults, serializer.fromJson(null, defaults));
    }
}
