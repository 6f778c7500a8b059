/*
 * Callback contract with one hook for starting and one for stopping.
 */
package app.telemetry;

public interface LifecycleListener {

    void onStart();

    void onStop();
}
