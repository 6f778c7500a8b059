package app.telemetry;

/**
 * Ends a UDP probe session once its echoes have had their time: reads what arrived, closes the
 * channel and tells the session's callback.
 */
public final class ProbeSessionWatcher implements Runnable {
    public final ProbeSession session;

    public ProbeSessionWatcher(ProbeSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.drainEchoes();
        session.close();
        session.callback.onFinish(session);
    }
}
