package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The public IP result's report map and JSON. */
public class PublicIpMapperTest {
    @Test
    public void knownAddressIsReportedAndAnUnknownOneLeftOut() throws Exception {
        PublicIpResult known = new PublicIpResult(1, 2, "task", "PUBLIC_IP", "endpoint", 3, "203.0.113.7");
        assertEquals(Map.of("PUBLIC_IP", "203.0.113.7"), new PublicIpMapper().convert(known));
        assertEquals("203.0.113.7", known.toJson().getString("public_ip"));

        PublicIpResult unknown = new PublicIpResult(1, 2, "task", "PUBLIC_IP", "endpoint", 3, null);
        assertTrue(((Map<?, ?>) new PublicIpMapper().convert(unknown)).isEmpty());
        assertTrue(!unknown.toJson().has("public_ip"));
    }
}
