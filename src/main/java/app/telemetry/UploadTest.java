package app.telemetry;

import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadFactory;

/**
 * The upload of a throughput test: its UploadThreads start together at the barrier and POST zeros
 * to the provider's URL in chunks, counting and sampling the bytes written, until the byte limit
 * is reached (the response is then not read), the test's time is up, or the stage is cancelled.
 */
public final class UploadTest extends DownloadSessionBase {
    /** Hears the failures that no other branch of the upload expects. */
    public interface UploadListener {
        void onError(Exception e);
    }

    public final HttpConnectionProvider connectionProvider;
    public final int streams;
    public final ThreadTracker threadRegistry;
    public final ThreadFactory threadFactory;
    public volatile CyclicBarrier startBarrier;
    public UploadListener uploadListener;

    public UploadTest(long byteLimit, int socketTimeout, ModemSignalConfig config, HttpConnectionProvider connectionProvider,
                      int streams, ThreadTracker threadRegistry, ThreadFactory threadFactory) {
        super(byteLimit, socketTimeout, config);
        this.connectionProvider = connectionProvider;
        this.streams = Math.max(1, streams);
        this.threadRegistry = threadRegistry;
        this.threadFactory = threadFactory;
        this.sendTask = (SendTask) createTask(SessionType.UPLOAD);
    }

    /**
     * Starts the upload threads; called again once the byte limit is reached, it ends the stage.
     * The first start also looks up the server's host and address.
     */
    public synchronized void startSession(SessionType type) {
        if (finished) {
            return;
        }
        if (thresholdReached.get()) {
            finishStage(type);
            return;
        }
        startBarrier = new CyclicBarrier(streams);
        List<UploadThread> workers = new ArrayList<>();
        for (int i = 0; i < streams; i++) {
            workers.add(new UploadThread(this, connectionProvider, stats));
        }
        if (stats.host == null) {
            new HostDetector().detectHost("http://" + connectionProvider.getHost(), new IpHostDetectionListener(this));
        }
        startWorkers(workers, threadFactory);
    }

    /** 1 MiB chunks when more than 1 MiB goes up, 1 KiB chunks otherwise. */
    public boolean useLargeBuffer() {
        return byteLimit > 1048576L;
    }

    public void setChunkSize(HttpURLConnection connection, int chunkSize) {
        connection.setChunkedStreamingMode(chunkSize);
    }

    public void setRequestHeaders(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
    }

    public void configureTimeouts(HttpURLConnection connection) {
        connection.setConnectTimeout(socketTimeout);
        connection.setReadTimeout(socketTimeout);
    }

    /** The first thread to get here marks the start the connect time is counted from. */
    public static void prepare(UploadTest test) {
        if (!test.started.getAndSet(true)) {
            test.startTimeMs = SystemClock.elapsedRealtime();
        }
    }

    public DataOutputStream openOutputStream(HttpURLConnection connection) throws IOException {
        return new DataOutputStream(connection.getOutputStream());
    }

    /** Records the request's server and path as the event UPLOAD_REQUEST; the body has no preamble. */
    public void sendHeaders(HttpConnectionProvider provider, DataOutputStream out) {
        dispatchEvent("UPLOAD_REQUEST", new TraceEvent.Attribute[]{
                new TraceEvent.Attribute("HOST", provider.getHost()), new TraceEvent.Attribute("PATH", provider.getPath())});
    }

    /** Writes chunks of zeros, counting them like a download counts what it reads. */
    public void writeBody(DataOutputStream out, int chunkSize, SpeedTestState state) throws IOException {
        byte[] chunk = new byte[chunkSize];
        while (!cancelled && !Thread.currentThread().isInterrupted()) {
            out.write(chunk);
            out.flush();
            long now = SystemClock.elapsedRealtime();
            boolean sample = false;
            synchronized (this) {
                if (!transferStarted.getAndSet(true)) {
                    transferStartMs = now;
                    synchronized (state) {
                        state.connectTimeMs = now - startTimeMs;
                    }
                    dispatchEvent("DATA_TRANSFER_STARTED", null);
                    if (!sendScheduled.getAndSet(true)) {
                        executor.schedule(sendTask, sendDelayMs);
                    }
                }
                totalBytes += chunkSize;
                if (now > lastSampleMs + 30L) {
                    lastSampleMs = now;
                    sample = true;
                    synchronized (state) {
                        state.sampleIntervalMs = now - transferStartMs;
                        state.sampleIntervals.add(state.sampleIntervalMs);
                        state.bytesTransferred = totalBytes;
                        state.bytesSamples.add(totalBytes);
                    }
                }
            }
            if (sample) {
                recordSample();
            }
            if (shouldAdvance(SessionType.UPLOAD)) {
                thresholdReached.set(true);
                return;
            }
        }
    }

    /** A status other than 2xx is an error of the upload; the answer's body is read and dropped. */
    public static void readResponse(UploadTest test, HttpConnectionProvider provider, HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            test.handleError(new IOException("HTTP " + code + " from " + provider.getHost()));
            return;
        }
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            while (in.read(buffer) != -1) {
                // drained
            }
        }
    }
}
