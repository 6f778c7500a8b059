/*
 * Thread factory that takes each thread from its parent factory and names it from the "TUT-"
 * prefix and a counter that starts at 0 and rises by one per thread.
 */
package app.telemetry;

public final class NamedThreadFactory extends ErrorReportingThreadFactory {
    public int threadCount = 0;

    public NamedThreadFactory(AdaptiveSettings errorReporter) {
        super(errorReporter);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = super.newThread(r);
        thread.setName(MessageBuilder.start("TUT-").append(threadCount++).toString());
        return thread;
    }
}
