/*
 * Contract for a session that can be paused, resumed, stopped and reset and exposes its current
 * LocationRecord, with separate ready and state listener sets; state listeners receive a
 * LocationRecord on each change.
 */
package app.telemetry;

public interface SessionController {
    public void pause();

    public boolean hasReadyListener(ReadyListener listener);

    void addReadyListener(ReadyListener listener);

    public void removeReadyListener(ReadyListener listener);

    void stop();

    void resume();

    boolean hasStateListener(StateListener listener);

    void reset();

    void addStateListener(StateListener listener);

    void removeStateListener(StateListener listener);

    LocationRecord getState();

    public interface ReadyListener {
        void onReady();
    }

    public interface StateListener {
        void onStateChanged(LocationRecord record);
    }



}
