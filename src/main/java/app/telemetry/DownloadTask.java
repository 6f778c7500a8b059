/*
 * Runs one download worker for a shared DownloadSession: it waits on the session's start latch,
 * opens a connection, then reads the body up to 8192 bytes at a time and reports the size of each
 * later chunk to the session. Reading stops at end of stream, on interruption, on session
 * cancellation, when the session reports the download stage ready, or once the session says to
 * advance. After success or a handled error, the finally block untags the thread, closes the
 * stream, disconnects and releases the session before THREAD_FINISHED is dispatched.
 */
package app.telemetry;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.util.Timer;

public final class DownloadTask implements Runnable {
    public final DownloadSession session;

    public DownloadTask(DownloadSession downloadSession) {
        this.session = downloadSession;
    }

    @Override
    public void run() {
        String name = Thread.currentThread().getName();
        TraceEvent.Attribute[] attributes = {new TraceEvent.Attribute("THREAD_NAME", name)};
        BufferedInputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            this.session.threadTracker.tagThread(Thread.currentThread());
            // Blocks until the latch is released, so this worker does not start connecting before
            // the session allows it.
            this.session.startLatch.await();
            this.session.dispatchEvent("THREAD_STARTED", attributes);
            connection = this.session.connector.openConnection();
            DownloadSessionBase downloadSessionBase = this.session;
            // Only the worker that first flips the shared started flag records the start time, so
            // startTimeMs marks the first worker to reach this point.
            if (!downloadSessionBase.started.getAndSet(true)) {
                downloadSessionBase.startTimeMs = SystemClock.elapsedRealtime();
            }
            connection.connect();
            byte[] buffer = new byte[8192];
            // The body is read from the connected connection.
            inputStream = new BufferedInputStream(connection.getInputStream());
            // The first chunk is read and discarded.
            inputStream.read(buffer);
            while (!Thread.currentThread().isInterrupted()) {
                int read = inputStream.read(buffer);
                if (read == -1 || this.session.cancelled) {
                    break;
                }
                DownloadSessionBase downloadSessionBase2 = this.session;
                DownloadSessionBase.SessionType stage = DownloadSessionBase.SessionType.DOWNLOAD;
                // When the stage is ready, the session timer is prepared and its state reset, then
                // the session task is scheduled to run at once; Timer.schedule throws
                // IllegalStateException if the timer was cancelled or the task already scheduled,
                // and that case is dropped.
                if (downloadSessionBase2.isReady(stage)) {
                    downloadSessionBase2.prepareTimer();
                    downloadSessionBase2.resetState();
                    try {
                        Timer timer = downloadSessionBase2.timer;
                        timer.schedule(downloadSessionBase2.task, 0L);
                    } catch (IllegalStateException ignored) {
                    }
                    break;
                }
                DownloadSession.onBytesTransferred(this.session, read);
                if (this.session.shouldAdvance(stage)) {
                    long offset = this.session.offset;
                    // The flag lives on the session and is read after the finally block to decide
                    // whether finishStage runs.
                    this.session.thresholdReached.set(true);
                    this.session.dispatchEvent("DOWNLOAD_THRESHOLD_REACHED", attributes);
                    break;
                }
            }
        } catch (Exception e) {
            DownloadSessionBase downloadSessionBase3 = this.session;
            int flag = DownloadSession.DEFAULT_FLAG;
            downloadSessionBase3.handleError(e);
        } finally {
            this.session.threadTracker.untagThread(Thread.currentThread());
            UtilityFunctions.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
            DownloadSession.release(this.session);
        }
        this.session.dispatchEvent("THREAD_FINISHED", attributes);
        if (this.session.thresholdReached.get()) {
            this.session.finishStage(DownloadSessionBase.SessionType.DOWNLOAD);
        }
    }
}
