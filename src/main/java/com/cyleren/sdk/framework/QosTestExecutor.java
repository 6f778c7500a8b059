package com.cyleren.sdk.framework;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import app.telemetry.CellStateInput;
import app.telemetry.CollectorSnapshot;
import app.telemetry.ConnectionInfo2;
import app.telemetry.DynamicTest;
import app.telemetry.ErrorCode;
import app.telemetry.Logger;
import app.telemetry.MeasurementResult;
import app.telemetry.NetworkTestResult;
import app.telemetry.TestSizeProfile;
import app.telemetry.ThroughputSnapshot;
import app.telemetry.UtilityFunctions;

/**
 * Runs the phases of an active test against the configured servers: the UDP server response
 * test, the throughput test, the throughput diagnostic, the traceroute and the video fetch. A
 * phase stops early when ResultReporter.shouldStop() turns true.
 */
public final class QosTestExecutor {
    private static final String TAG = "TTQoSTestExecutor";
    /** Port used when a server response server is given without one: the UDP echo port. */
    public static final int ECHO_PORT = 7;

    /**
     * Sends numberOfServerResponseTestPackets UDP packets of serverResponseTestPacketSize bytes to
     * server ("host" or "host:port") and times each echo.
     */
    public ConnectionInfo2 runConnectionTest(DynamicTest test, String server) {
        ConnectionInfo2 info = new ConnectionInfo2();
        info.server = server;
        if (server == null || server.isEmpty()) {
            info.status = ErrorCode.ERROR.getCode();
            return info;
        }
        String host = server;
        int port = ECHO_PORT;
        int colon = server.lastIndexOf(':');
        if (colon > 0 && server.indexOf(':') == colon) {
            host = server.substring(0, colon);
            port = Integer.parseInt(server.substring(colon + 1));
        }
        int size = Math.max(16, test.serverResponseTestPacketSize);
        ArrayList<Double> latencies = new ArrayList<>();
        int sent = 0;
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(host);
            socket.setSoTimeout(Math.max(1, test.serverResponseTestTimeout));
            byte[] receive = new byte[size];
            for (int i = 0; i < test.numberOfServerResponseTestPackets; i++) {
                if (ResultReporter.shouldStop()) {
                    info.aborted = true;
                    return info;
                }
                long sentAt = System.nanoTime();
                byte[] payload = ByteBuffer.allocate(size).putInt(i).putLong(sentAt).array();
                socket.send(new DatagramPacket(payload, payload.length, address, port));
                sent++;
                try {
                    while (true) {
                        DatagramPacket reply = new DatagramPacket(receive, receive.length);
                        socket.receive(reply);
                        if (reply.getLength() >= 12 && ByteBuffer.wrap(receive).getInt() == i) break;
                    }
                    latencies.add((System.nanoTime() - sentAt) / 1e6);
                } catch (SocketTimeoutException lost) {
                    // A packet with no echo inside the timeout counts as lost.
                }
                if (test.serverResponseTestPacketDelay > 0) Thread.sleep(test.serverResponseTestPacketDelay);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Server response test error", e);
            info.status = ErrorCode.ERROR.getCode();
            info.packetsSent = sent;
            return info;
        }
        info.packetsSent = sent;
        info.packetsReceived = latencies.size();
        if (!latencies.isEmpty()) {
            double sum = 0, min = Double.MAX_VALUE, max = 0, jitter = 0;
            for (int i = 0; i < latencies.size(); i++) {
                double l = latencies.get(i);
                sum += l;
                min = Math.min(min, l);
                max = Math.max(max, l);
                if (i > 0) jitter += Math.abs(l - latencies.get(i - 1));
            }
            info.averageLatency = sum / latencies.size();
            info.minLatency = min;
            info.maxLatency = max;
            info.jitter = latencies.size() > 1 ? jitter / (latencies.size() - 1) : 0;
            info.completed = true;
            info.status = ErrorCode.COMPLETED.getCode();
        } else {
            info.status = ErrorCode.TIMEOUT.getCode();
        }
        return info;
    }

    /**
     * The throughput test: downloads the test size from servers[0] and uploads it to servers[1].
     * meanValue and peakValue hold the download and upload speeds in kbps.
     */
    public TestResult runQosTest(Context context, DynamicTest test, String[] servers, MeasurementResult result) {
        long start = System.currentTimeMillis();
        TestResult testResult = new TestResult(ErrorCode.NOT_PERFORMED.getCode(), UtilityFunctions.millisToSeconds(start), -32768);
        TestSizeProfile size = test.throughputTestSize;
        try {
            URL downloadUrl = new URL(servers[0]);
            testResult.serverHost = downloadUrl.getHost();
            testResult.ipAddress = InetAddress.getByName(downloadUrl.getHost()).getHostAddress();
            long[] down = download(servers[0], size.getDownloadSize(), test.throughputTestDownloadTimeout);
            long[] up = upload(servers[1], test.uploadHttpMethod, size.getUploadSize(), test.throughputTestUploadTimeout);
            if (down == null || up == null) {
                testResult.failed = true;
                testResult.testStatus = ErrorCode.CONNECTION_CHANGED.getCode();
                return testResult;
            }
            testResult.downloadLog = String.format(Locale.ENGLISH, "[%d,%d]", down[0], down[1]);
            testResult.uploadLog = String.format(Locale.ENGLISH, "[%d,%d]", up[0], up[1]);
            testResult.meanValue = kbps(down[0], down[1]);
            testResult.peakValue = kbps(up[0], up[1]);
            testResult.completed = true;
            testResult.testStatus = ErrorCode.COMPLETED.getCode();
        } catch (Exception e) {
            Logger.error(TAG, "Throughput test error", e);
            testResult.testStatus = ErrorCode.ERROR.getCode();
        }
        testResult.lastStatus = testResult.testStatus;
        testResult.endTime = UtilityFunctions.millisToSeconds(System.currentTimeMillis());
        return testResult;
    }

    /**
     * The throughput diagnostic on the test's own URLs: DNS lookup time, then the download and
     * upload phases the snapshot enables, each followed by its post delay.
     */
    public NetworkTestResult runThroughputTest(DynamicTest test) {
        NetworkTestResult info = new NetworkTestResult();
        CollectorSnapshot settings = test.snapshot;
        TestSizeProfile size = test.throughputTestSize;
        try {
            URL url = new URL(test.throughputTestDownloadUrl);
            long lookupStart = System.nanoTime();
            InetAddress address = InetAddress.getByName(url.getHost());
            info.dnsLookupTime = (int) ((System.nanoTime() - lookupStart) / 1000000L);
            info.serverName = url.getHost();
            info.edgeLocation = address.getHostAddress();
            if (settings.downloadEnabled) {
                long[] down = download(test.throughputTestDownloadUrl, size.getDownloadSize(), test.throughputTestDownloadTimeout);
                if (down == null) return info;
                info.downloadBytes = down[0];
                info.downloadDurationMs = down[1];
                info.ttfb = (int) down[2];
                info.downloadSpeed = (int) kbps(down[0], down[1]);
                if (settings.downloadPostDelay > 0) Thread.sleep(settings.downloadPostDelay);
            }
            if (settings.uploadEnabled) {
                long[] up = upload(test.throughputTestUploadUrl, test.uploadHttpMethod, size.getUploadSize(), test.throughputTestUploadTimeout);
                if (up == null) return info;
                info.uploadBytes = up[0];
                info.uploadDurationMs = up[1];
                info.uploadSpeed = (int) kbps(up[0], up[1]);
                if (settings.uploadPostDelay > 0) Thread.sleep(settings.uploadPostDelay);
            }
            info.testStatus = ErrorCode.COMPLETED.getCode();
        } catch (Exception e) {
            Logger.error(TAG, "Throughput diagnostic error", e);
            info.testStatus = ErrorCode.ERROR.getCode();
        }
        return info;
    }

    /**
     * Traceroute to the diagnostic's server: one ping per TTL until the server answers or the hop
     * limit is reached. ttqos_9 holds the status, ttqos_8 the hops as a JSON array of addresses
     * ("*" for no answer), ttqos_7 the number of hops.
     */
    public BaseBundle executeTransfer(CollectorSnapshot settings, String address, String serverName) {
        Bundle bundle = new Bundle();
        String target = address != null && !address.startsWith("-") ? address : serverName;
        JSONArray hops = new JSONArray();
        int status = ErrorCode.TRACEROUTE_TTL_EXCEEDED.getCode();
        long deadline = System.currentTimeMillis() + settings.tracerouteTestTimeout * 1000L;
        ResultReporter.setActive(true);
        try {
            String binary = new File("/system/bin/ping").exists() ? "/system/bin/ping" : "ping";
            Pattern from = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");
            for (int ttl = 1; ttl <= settings.tracerouteMaxHopCount; ttl++) {
                if (ResultReporter.shouldStop() || System.currentTimeMillis() > deadline) {
                    status = ErrorCode.TIMEOUT.getCode();
                    break;
                }
                Process process = new ProcessBuilder(binary, "-c", "1", "-t", String.valueOf(ttl),
                        "-W", String.valueOf(Math.max(1, settings.tracerouteNodeTimeout)), target)
                        .redirectErrorStream(true).start();
                String hop = "*";
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher m = from.matcher(line);
                        if (m.find()) {
                            hop = m.group(1).replaceAll(":$", "");
                            break;
                        }
                        if (line.contains("bytes from")) {
                            hop = target;
                            break;
                        }
                    }
                }
                process.waitFor();
                hops.put(hop);
                if (hop.equals(target) || hop.equals(InetAddress.getByName(target).getHostAddress())) {
                    status = ErrorCode.COMPLETED.getCode();
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Traceroute error", e);
            status = ErrorCode.ERROR.getCode();
        } finally {
            ResultReporter.setActive(false);
        }
        bundle.putInt("ttqos_9", status);
        bundle.putString("ttqos_8", hops.toString());
        bundle.putInt("ttqos_7", hops.length());
        return bundle;
    }

    /**
     * Plays a progressive video link (CellStateInput.name) on VideoTestPlayer; a streamed one is
     * fetched with the test's user agent and cookie until videoTestSize bytes (durationMs) arrive
     * or videoTestTimeout seconds (sizeHint) pass, recording bytes, time and speed. A network
     * change during the test sets videoSanityFailed.
     */
    public ThroughputSnapshot executeVideo(Context context, CellStateInput config, String sessionToken, boolean isWiFi) {
        ThroughputSnapshot record = new ThroughputSnapshot(config);
        ResultReporter.pendingResult = record;
        ResultReporter.videoSanityFailed.set(false);
        long start = System.currentTimeMillis();
        record.testTimestamp = UtilityFunctions.millisToSeconds(start);
        record.connectionType = SdkState.networkClass.getRepNumber();
        record.networkType = SdkState.networkMode.getRepNumber();
        ResultReporter.setActive(true);
        HttpURLConnection connection = null;
        try {
            if (!config.isStreamable()) {
                // A progressive video plays on VideoTestPlayer (MediaPlayer).
                VideoTestRunner.run(context, config, record);
            } else {
                connection = (HttpURLConnection) new URL(config.name).openConnection();
                connection.setConnectTimeout(config.sizeHint * 1000);
                connection.setReadTimeout(config.sizeHint * 1000);
                if (config.description != null) connection.setRequestProperty("User-Agent", config.description);
                if (config.flags != null) connection.setRequestProperty("Cookie", config.flags);
                long limit = config.durationMs > 0 ? config.durationMs : Long.MAX_VALUE;
                long deadline = config.sizeHint > 0 ? start + config.sizeHint * 1000L : Long.MAX_VALUE;
                long bytes = 0;
                try (InputStream in = connection.getInputStream()) {
                    record.latencyMs = (int) (System.currentTimeMillis() - start);
                    byte[] buffer = new byte[16384];
                    int n;
                    while (bytes < limit && System.currentTimeMillis() < deadline && (n = in.read(buffer)) != -1) {
                        if (ResultReporter.shouldStop()) return null;
                        bytes += n;
                    }
                }
                long elapsed = System.currentTimeMillis() - start;
                record.downloadBytes = bytes;
                record.downloadDurationMs = (int) elapsed;
                record.elapsedTimeMs = elapsed;
                record.downloadThroughput = (int) kbps(bytes, elapsed);
                record.testStatus = ErrorCode.COMPLETED.getCode();
                record.errorCode = ErrorCode.COMPLETED.getCode();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Video test error", e);
            record.testStatus = ErrorCode.UNABLE_TO_START.getCode();
        } finally {
            if (connection != null) connection.disconnect();
            ResultReporter.setActive(false);
            ResultReporter.pendingResult = null;
        }
        if (UtilityFunctions.isWifi(SdkState.networkClass) != isWiFi) {
            ResultReporter.videoSanityFailed.set(true);
        }
        return record;
    }

    /**
     * {bytes, milliseconds, milliseconds to the first byte}, or null when a stop was requested.
     */
    static long[] download(String url, long maxBytes, int timeoutMs) throws Exception {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        long bytes = 0;
        long firstByte = -1;
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[16384];
            int n;
            while (bytes < maxBytes && System.currentTimeMillis() - start < timeoutMs && (n = in.read(buffer)) != -1) {
                if (ResultReporter.shouldStop()) return null;
                if (firstByte < 0) firstByte = System.currentTimeMillis() - start;
                bytes += n;
            }
        } finally {
            connection.disconnect();
        }
        return new long[]{bytes, System.currentTimeMillis() - start, firstByte};
    }

    /**
     * {bytes, milliseconds}, or null when a stop was requested.
     */
    static long[] upload(String url, String method, long size, int timeoutMs) throws Exception {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setRequestMethod(method == null ? "PUT" : method);
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(size);
        long bytes = 0;
        try {
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[16384];
                while (bytes < size) {
                    if (ResultReporter.shouldStop()) return null;
                    int n = (int) Math.min(buffer.length, size - bytes);
                    out.write(buffer, 0, n);
                    bytes += n;
                }
            }
            connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
        return new long[]{bytes, System.currentTimeMillis() - start};
    }

    static double kbps(long bytes, long millis) {
        return millis <= 0 ? 0 : bytes * 8.0 / millis;
    }
}
