/*
 * Makes a new, unstarted thread for each runnable and attaches a fresh UncaughtHandler built from
 * the shared AdaptiveSettings, so an exception escaping the runnable goes to that handler instead
 * of the default one.
 */
package app.telemetry;

import java.util.concurrent.ThreadFactory;

public class ErrorReportingThreadFactory implements ThreadFactory {

    public final AdaptiveSettings errorReporter;

    public ErrorReportingThreadFactory(AdaptiveSettings errorReporter) {
        this.errorReporter = errorReporter;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);

        thread.setUncaughtExceptionHandler(new UncaughtHandler(errorReporter));

        return thread;
    }

}
