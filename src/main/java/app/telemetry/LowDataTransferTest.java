/*
 * Measures data traffic over a sampling window. It reads the download and upload byte counters,
 * sleeps for the configured sample duration, reads the counters again, and turns each difference
 * into thousands of bytes per elapsed second. If either rate exceeds its positive limit, the job
 * fails and a "data transfer too high" message goes to the event sink. Otherwise the job finishes
 * and a default event is sent. Limits are read through getLimits on every use, and the sink is
 * skipped when it is null.
 */
package app.telemetry;

import android.os.SystemClock;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public final class LowDataTransferTest extends BaseJob {
    public final TrafficStats2 trafficCounter;
    public final ElapsedClock clock;
    public final String testName;

    public LowDataTransferTest(TrafficStats2 trafficCounter, ElapsedClock clock, ActionCallback testConfig) {
        super(testConfig);
        this.trafficCounter = trafficCounter;
        this.clock = clock;
        this.testName = "LOW_DATA_TRANSFER";
    }

    @Override
    public final void executeTest(long taskId, String info, String dataEndSdkRunTime, boolean z) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        super.executeTest(taskId, info, dataEndSdkRunTime, z);

        Objects.toString(getLimits());

        // Both limits at zero means there is nothing to enforce, so the job finishes at once
        // without sampling or sleeping; a single nonzero limit still takes the measuring path.
        if (getLimits().maxDownloadRate == 0 && getLimits().maxUploadRate == 0) {
            super.finish(taskId, info);
            EventSink eventSink = this.eventSink;
            if (eventSink != null) {
                EventSink.EventSinkDefaults.sendDefault(eventSink, this.testName, null, 2, null);
            }
            return;
        }

        // Throws NullPointerException if clock is null; the time itself comes from
        // SystemClock.elapsedRealtime, which keeps counting through deep sleep.
        this.clock.getClass();
        long millis1 = SystemClock.elapsedRealtime();

        long startDownload = this.trafficCounter.getDownloadBytes();
        long startUpload = this.trafficCounter.getUploadBytes();

        Thread.sleep(getLimits().sampleDurationMs);

        this.clock.getClass();
        long millis3 = SystemClock.elapsedRealtime();
        long downloadBytes = this.trafficCounter.getDownloadBytes();
        long uploadBytes = this.trafficCounter.getUploadBytes();

        // Example: 600,000 downloaded bytes over 2,000 ms give 600 / 2.0 = 300 per second, which
        // fails against a maxDownloadRate of 250.
        double elapsedSeconds = (millis3 - millis1) / 1000.0;
        long limitDownload = getLimits().maxDownloadRate;
        long limitUpload = getLimits().maxUploadRate;

        if (getLimits().maxDownloadRate > 0 && ((downloadBytes - startDownload) / 1000.0) / elapsedSeconds > getLimits().maxDownloadRate) {
            super.fail(taskId, info);
            EventSink eventSink = this.eventSink;
            if (eventSink != null) {
                eventSink.sendKeyValue(this.testName, "[" + info + ":" + taskId + "] data transfer too high");
            }
        }
        else if (getLimits().maxUploadRate > 0 && ((uploadBytes - startUpload) / 1000.0) / elapsedSeconds > getLimits().maxUploadRate) {
            super.fail(taskId, info);
            EventSink eventSink = this.eventSink;
            if (eventSink != null) {
                eventSink.sendKeyValue(this.testName, "[" + info + ":" + taskId + "] data transfer too high");
            }
        }
        else {
            super.finish(taskId, info);
            EventSink eventSink = this.eventSink;
            if (eventSink != null) {
                EventSink.EventSinkDefaults.sendDefault(eventSink, this.testName, null, 2, null);
            }
        }
    }

    @Override
    public final String getResponseType() {
        return this.testName;
    }

    /**
     * Each check above calls this anew instead of keeping the limits in a local variable.
     */
    public final TestLimits getLimits() {
        return getConfig().dataLimits;
    }
}
