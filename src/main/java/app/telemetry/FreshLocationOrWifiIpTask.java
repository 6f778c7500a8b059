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
public final class FreshLocationOrWifiIpTask extends PreconditionTask {
    public final ElapsedClock clock;
    public final SessionController sessionController;
    public final PublicIpStore publicIpStore;
    public final String name;

    public FreshLocationOrWifiIpTask(ElapsedClock elapsedClock, SessionController sessionController, PublicIpStore publicIpStore, TaskEnvironment environment) {
        super(environment);
        this.clock = elapsedClock;
        this.sessionController = sessionController;
        this.publicIpStore = publicIpStore;
        this.name = "FRESH_LOCATION_OR_WIFI_IP";
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void execute(long taskId, String taskName, String dataEndpoint, boolean isManualExecution) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        super.execute(taskId, taskName, dataEndpoint, isManualExecution);
        // The location age limit comes from settings.locationMaxAge.
        boolean hasRecentLocation = this.sessionController.getState().isRecent(this.clock, getConfig().settings.locationMaxAge);
        boolean hasRecentIp = hasRecentPublicIp(this.publicIpStore, this.clock);
        // The precondition fails only when both checks fail. Either one on its own is enough to
        // pass.
        if (!hasRecentLocation && !hasRecentIp) {
            super.onPreconditionFailed(taskId, taskName);
            TaskResultListener listener = this.resultListener;
            if (listener != null) {
                listener.report(this.name, "[" + taskName + ":" + taskId + "] Does not have a recent location or recent public ip");
            }
        } else {
            super.onPreconditionMet(taskId, taskName);
            TaskResultListener listener = this.resultListener;
            if (listener != null) {
                // The default report has no message.
                TaskResultListener.DefaultImpls.report$default(listener, this.name, (String) null, 2, (Object) null);
            }
        }
    }

    /**
     * Returns true when the stored public IP JSON has an entry "1" whose time is positive and no
     * older than publicIp.maxAge.
     */
    public final boolean hasRecentPublicIp(PublicIpStore store, ElapsedClock elapsedClock) {
        String json = store.getPublicIpJson();
        boolean blank = TextSupport.Checks.isBlank(json);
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
                if (time >= System.currentTimeMillis() - getConfig().settings.publicIp.maxAge) {
                    recent = true;
                }
            }
        } catch (JSONException e) {
            // malformed data counts as no recent public ip
        }
        return recent;
    }
}
