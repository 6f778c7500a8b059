package app.telemetry;

/**
 * One log target that Diagnostics keeps per SdkConfig key: rows are written to it, and it is
 * flushed, uploaded and cleaned up as a whole. LogManager is the file-backed one.
 */
public abstract class LogSession {
    public abstract void writeLog(int level, String className, String message, String stackTrace);

    public abstract void flushLogs();

    public abstract void upload();

    public abstract void cleanup(boolean checkDeviceInfo, boolean keepZips);
}
