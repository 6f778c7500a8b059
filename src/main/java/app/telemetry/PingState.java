package app.telemetry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State of the running ping: the process, whether its output was taken and whether the timeout
 * fired; the timeout task ends the process. traceHop sends one traceroute hop's probes as pings
 * limited to that many hops and reads which address answered.
 */
public final class PingState {
    public static volatile boolean outputDone;
    public static volatile boolean timedOut;
    public static volatile Process pingProcess;

    public static final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            outputDone = true;
            Process process = pingProcess;
            if (process != null) {
                process.destroy();
            }
        }
    };

    private static final Pattern ANSWER = Pattern.compile("(?:[Ff]rom)\\s+([^\\s:]+)");

    /**
     * Returns the hop that answered at this ttl, or null when none did or ping could not run.
     */
    public static HopResult traceHop(String host, boolean isIpv6, PingOptions config, int ttl, Boolean probeFlag) {
        int probes = config.traceProbes != null && config.traceProbes > 0 ? config.traceProbes : 1;
        int waitSeconds = config.traceIntervalMs != null ? Math.max(1, config.traceIntervalMs / 1000) : 1;
        StringBuilder command = new StringBuilder()
                .append(String.format(Locale.ENGLISH, "/system/bin/ping%s", isIpv6 ? "6" : ""))
                .append(String.format(Locale.ENGLISH, " -c %d -t %d -W %d", probes, ttl, waitSeconds));
        // the probe flag sends probes of the traceroute packet size
        if (Boolean.TRUE.equals(probeFlag) && config.tracePacketSize != null) {
            command.append(String.format(Locale.ENGLISH, " -s %d", config.tracePacketSize));
        }
        command.append(' ').append(host);

        String address = null;
        int answered = 0;
        try {
            pingProcess = Runtime.getRuntime().exec(command.toString());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream(), "UTF-8"))) {
                String line;
                while (!timedOut && (line = reader.readLine()) != null) {
                    Matcher matcher = ANSWER.matcher(line);
                    if (matcher.find()) {
                        answered++;
                        if (address == null) {
                            address = matcher.group(1).replace("(", "").replace(")", "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (pingProcess != null) {
                pingProcess.destroy();
            }
        }
        return address == null ? null : new HopResult(ttl, address, answered);
    }
}
