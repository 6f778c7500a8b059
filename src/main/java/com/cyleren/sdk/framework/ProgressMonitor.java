package com.cyleren.sdk.framework;

/**
 * What measures a progress value that ProgressTracker's observers hear; they are handed it with
 * each value.
 */
public interface ProgressMonitor {
}
