package com.cyleren.sdk.domain;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.telemetry.ForegroundState;

/**
 * Follows the host app's process lifecycle: the shared foreground flag is set while the app is
 * started and cleared when it stops.
 */
public final class ApplicationLifecycleListener implements LifecycleEventObserver {
    public final ForegroundState foregroundState;

    public ApplicationLifecycleListener(ForegroundState foregroundState) {
        this.foregroundState = foregroundState;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            foregroundState.flag.set(true);
        } else if (event == Lifecycle.Event.ON_STOP) {
            foregroundState.flag.set(false);
        }
    }
}
