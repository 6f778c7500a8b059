package com.cyleren.sdk.framework;

/**
 * A source of progress values from 0 to 1. CompletionMonitor observes one; nothing in the SDK
 * reports progress through it yet.
 */
public final class ProgressTracker {

    public interface ProgressObserver {
        /** A new progress value, from the monitor that measured it. */
        void onProgressUpdate(double progress, ProgressMonitor monitor);
    }
}
