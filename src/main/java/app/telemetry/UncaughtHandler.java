package app.telemetry;

/**
 * Logs an exception that ends one of the SDK's threads and reports it to the error reporter the
 * thread factory was built with.
 */
public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    public final AdaptiveSettings errorReporter;

    public UncaughtHandler(AdaptiveSettings errorReporter) {
        this.errorReporter = errorReporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        Logger.logException("ExceptionHandler", MessageBuilder.start("Uncaught Exception in thread: ").append(thread.getName()).toString(), th);
        errorReporter.reportError();
    }
}
