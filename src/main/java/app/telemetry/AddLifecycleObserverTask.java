package app.telemetry;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Adds an observer to an owner's lifecycle; run on the main thread, where lifecycles are changed.
 */
public final class AddLifecycleObserverTask implements Runnable {
    public final LifecycleOwner owner;
    public final LifecycleObserver observer;

    public AddLifecycleObserverTask(LifecycleOwner owner, LifecycleObserver observer) {
        this.owner = owner;
        this.observer = observer;
    }

    @Override
    public final void run() {
        owner.getLifecycle().addObserver(observer);
    }
}
