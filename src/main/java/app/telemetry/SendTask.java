package app.telemetry;

import java.util.TimerTask;

/**
 * Ends a session's stage when it runs: scheduled on the session's executor once the first data
 * arrive, it fires when the test's time is up.
 */
public final class SendTask extends TimerTask {
    public final DownloadSessionBase session;
    public final DownloadSessionBase.SessionType type;

    public SendTask(DownloadSessionBase session, DownloadSessionBase.SessionType type) {
        this.session = session;
        this.type = type;
    }

    @Override
    public void run() {
        session.finishStage(type);
    }
}
