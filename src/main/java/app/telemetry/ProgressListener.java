package app.telemetry;

/**
 * Listens to progress updates.
 */
public interface ProgressListener {
    /**
     * Called to report a progress update.
     *
     * @param currentTimeMs the reported progress value
     */
    void onProgress(long currentTimeMs);
}
