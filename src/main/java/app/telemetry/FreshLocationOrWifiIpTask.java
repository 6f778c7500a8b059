package app.telemetry;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a task run only when a recent location or a recent public IP is known.
 */
public final class FreshLocationOrWifiIpTask extends BaseJob {
    public final ElapsedClock clock;
    public final SessionController sessionController;
    public final PublicIpStore publicIpStore;
    public final String name;

    public FreshLocationOrWifiIpTask(ElapsedClock elapsedClock, SessionController sessionController, PublicIpStore publicIpStore, ActionCallback environment) {
        super(environment);
        this.clock = elapsedClock;
        this.sessionController = sessionController;
        this.publicIpStore = publicIpStore;
        this.name = "FRESH_LOCATION_OR_WIFI_IP";
    }

    @Override
    public final String getResponseType() {
        return this.name;
    }

    @Override
    public final void execute(long taskId, String taskName, String dataEndpoint, boolean isManualExecution) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        super.execute(taskId, taskName, dataEndpoint, isManualExecution);
        // The location age limit comes from settings.locationMaxAge.
        LocationRecord state = this.sessionController.getState();
        boolean hasRecentLocation = state != null && state.isRecent(this.clock, getConfig().locationMaxAge);
        boolean hasRecentIp = hasRecentPublicIp(this.publicIpStore, this.clock);
        // The precondition fails only when both checks fail. Either one on its own is enough to
        // pass.
        if (!hasRecentLocation && !hasRecentIp) {
            super.fail(taskId, taskName);
            EventSink listener = this.eventSink;
            if (listener != null) {
                listener.sendKeyValue(this.name, "[" + taskName + ":" + taskId + "] Does not have a recent location or recent public ip");
            }
        } else {
            super.finish(taskId, taskName);
            EventSink listener = this.eventSink;
            if (listener != null) {
                // The default report has no message.
                EventSink.EventSinkDefaults.sendDefault(listener, this.name, null, 2, null);
            }
        }
    }

    /**
     * Returns true when the stored public IP JSON has an entry "1" whose time is positive and no
     * older than publicIp.maxAge.
     */
    public final boolean hasRecentPublicIp(PublicIpStore store, ElapsedClock elapsedClock) {
        String json = store.getPublicIpJson();
        boolean blank = kotlin.text.StringsKt.isBlank(json);
        boolean recent = false;
        if (blank) {
            return false;
        }
        try {
            // Throws JSONException when "1" or "time" is missing. A "1" that is not an object
            // throws ClassCastException instead, and that is not caught.
            long time = ((JSONObject) new JSONObject(json).get("1")).getLong("time");
            if (time > 0L) {
                elapsedClock.getClass();
                // The age is measured against wall-clock time, not the elapsed clock. For example,
                // with a maxAge of 60000 ms, an entry stored 59 seconds ago counts as recent.
                if (time >= System.currentTimeMillis() - getConfig().getIpFreshnessTimeMs()) {
                    recent = true;
                }
            }
        } catch (JSONException e) {
            // malformed data counts as no recent public ip
        }
        return recent;
    }
}
