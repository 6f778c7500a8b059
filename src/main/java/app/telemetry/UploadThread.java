/*
 * Runs one upload worker for an UploadTest. After tagging its thread and waiting on the shared
 * start barrier, it opens a connection, configures chunking, headers and timeouts, and writes the
 * body. It then either reports the threshold or reads the response. Every failure goes to the
 * test's handleError. The finally block untags the thread, closes the stream and disconnects. If
 * the shared thresholdReached flag is set at the end, a new UPLOAD session is started.
 */
package app.telemetry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BrokenBarrierException;

public final class UploadThread implements Runnable {
    public final HttpConnectionProvider connectionFactory;
    public final SpeedTestState result;
    public final UploadTest uploadTest;

    public UploadThread(UploadTest uploadTest, HttpConnectionProvider httpConnectionProvider, SpeedTestState testResult) {
        this.uploadTest = uploadTest;
        this.connectionFactory = httpConnectionProvider;
        this.result = testResult;
    }

    @Override
    public final void run() {
        String name = Thread.currentThread().getName();
        TraceEvent.Attribute[] attributeArr = new TraceEvent.Attribute[]{new TraceEvent.Attribute("THREAD_NAME", name)};
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dataOutputStream = null;
        try {
            this.uploadTest.threadRegistry.tagThread(Thread.currentThread());
            // The barrier makes all workers begin together. A broken barrier lands in the
            // BrokenBarrierException handler.
            this.uploadTest.startBarrier.await();
            this.uploadTest.dispatchEvent("THREAD_STARTED", attributeArr);
            httpURLConnection = this.connectionFactory.openConnection();
            // 1048576 bytes (1 MiB) with the large buffer, otherwise 1024. The same size sets the
            // chunking and is passed to writeBody.
            int i = this.uploadTest.useLargeBuffer() ? 1048576 : 1024;
            this.uploadTest.setChunkSize(httpURLConnection, this.uploadTest.useLargeBuffer() ? 1048576 : 1024);
            this.uploadTest.setRequestHeaders(httpURLConnection);
            this.uploadTest.configureTimeouts(httpURLConnection);
            UploadTest.prepare(this.uploadTest);
            dataOutputStream = this.uploadTest.openOutputStream(httpURLConnection);
            this.uploadTest.sendHeaders(this.connectionFactory, dataOutputStream);
            this.uploadTest.writeBody(dataOutputStream, i, this.result);
            // Once the threshold flag is set the response is not read, and only the event is
            // reported.
            if (this.uploadTest.thresholdReached.get()) {
                this.uploadTest.dispatchEvent("UPLOAD_THRESHOLD_REACHED", attributeArr);
            } else {
                UploadTest.readResponse(this.uploadTest, this.connectionFactory, httpURLConnection);
            }
        } catch (IllegalArgumentException e) {
            this.uploadTest.handleError(e);
        } catch (InterruptedIOException | InterruptedException e2) {
            this.uploadTest.handleError(e2);
        } catch (BrokenBarrierException | IOException e3) {
            this.uploadTest.handleError(e3);
        } catch (Exception e4) {
            // Only exceptions outside the listed types also reach the upload listener, before the
            // common handleError.
            UploadTest.UploadListener uploadListener = this.uploadTest.uploadListener;
            if (uploadListener != null) {
                uploadListener.onError(e4);
            }
            this.uploadTest.handleError(e4);
        } finally {
            this.uploadTest.threadRegistry.untagThread(Thread.currentThread());
            UtilityFunctions.closeQuietly(dataOutputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Reached after cleanup whether the try completed or one of the handlers ran.
        this.uploadTest.dispatchEvent("THREAD_FINISHED", attributeArr);
        if (this.uploadTest.thresholdReached.get()) {
            // The next session starts on a Timer thread with zero delay, so this worker returns
            // instead of running that session itself.
            new Timer().schedule(new TimerTask() {
                @Override
                public final void run() {
                    UploadThread.this.uploadTest.startSession(DownloadSessionBase.SessionType.UPLOAD);
                }
            }, 0);
        }
    }
}
