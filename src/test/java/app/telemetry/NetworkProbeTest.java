package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ICMP ping and traceroute test, run as the SDK runs it, on a host without Android's ping binary. */
@RunWith(RobolectricTestRunner.class)
public class NetworkProbeTest {
    private final List<IcmpTestResult> results = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private PingOptions options(String host) {
        PingOptions options = new PingOptions();
        options.host = host;
        options.packetCount = 4;
        options.packetSize = 56;
        options.packetDelayMs = 200;
        options.pingTimeoutMs = 5000;
        options.maxHops = 3;
        options.tracerouteTimeoutMs = 5000;
        return options;
    }

    private void run(PingOptions options) throws Exception {
        NetworkProbe probe = new NetworkProbe(options, HandlerThreadFactory.DEFAULT);
        probe.listener = new ResultListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onResult(IcmpTestResult result) { events.add("result"); results.add(result); }
        };
        probe.run(RuntimeEnvironment.getApplication());
    }

    @Test
    public void missingPingBinaryIsRecordedAsAnErrorAndTracerouteFindsNoHop() throws Exception {
        PingOptions options = options("127.0.0.1");
        options.tracerouteEnabled = true;
        run(options);

        IcmpTestResult result = results.get(0);
        assertEquals(ErrorCode.ERROR.getCode(), result.getTestStatus());
        assertEquals("[127.0.0.1,127.0.0.1]", result.getTestServer());
        assertNull(result.getLatencyAverage());
        assertEquals(Integer.valueOf(-32768), result.getPacketSent());
        assertEquals(Integer.valueOf(4), result.getTestCount());
        // no hop answered up to the last allowed hop
        assertEquals(Integer.valueOf(ErrorCode.TRACEROUTE_TTL_EXCEEDED.getCode()), result.getTracerouteStatus());
        assertEquals("[]", result.getTracerouteNodeInfo());
        assertEquals(Integer.valueOf(4), result.getTracerouteTtl());
        assertEquals(List.of("start", "result"), events);
    }

    @Test
    public void unresolvableHostIsADnsError() throws Exception {
        run(options("no-such-host.invalid"));

        IcmpTestResult result = results.get(0);
        assertEquals(ErrorCode.DNS_ERROR.getCode(), result.getTestStatus());
        assertEquals("[no-such-host.invalid,-32768]", result.getTestServer());
        assertNull(result.getPacketSent());
        assertNull(result.getTracerouteStatus());

        PingOptions traced = options("no-such-host.invalid");
        traced.tracerouteEnabled = true;
        run(traced);
        assertEquals(Integer.valueOf(ErrorCode.DNS_ERROR.getCode()), results.get(1).getTracerouteStatus());
    }

    @Test
    public void pingCommandTakesTheIntervalInSecondsAndOnlyDashedExtraArguments() {
        PingOptions options = options("::1");
        options.extraArgs = "-n";
        PingCommand command = new PingCommand.Builder().setIpv6(true).applyOptions(options).pc;
        assertEquals("/system/bin/ping6 -c 4 -i 0.200000 -s 56 -n",
                command.command + command.count + command.interval + command.packetSize + command.extraArgs);

        options.extraArgs = "n";
        assertEquals("", new PingCommand.Builder().applyOptions(options).pc.extraArgs);
    }
}
