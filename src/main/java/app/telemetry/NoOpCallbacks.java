/*
 * Implements LifecycleListener with start and stop callbacks that do nothing.
 */
package app.telemetry;

public final class NoOpCallbacks implements LifecycleListener{

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
