/*
 * Polls the session's sampler in a loop, calling Sleeper.sleep(300L) between polls, and reports
 * only the samples that PollingSession.hasChanged flags to the session's listener.
 */
package app.telemetry;

public final class SamplePoller implements Runnable {
    public final PollingSession session;

    public SamplePoller(PollingSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        IntPair current;
        // The first sample is always offered to onInitial and becomes the baseline for change
        // detection.
        IntPair last = this.session.sampler.sample();
        SampleListener sampleListener = this.session.listener;
        if (sampleListener != null) {
            sampleListener.onInitial(last);
        }
        // The loop ends only when the interrupt flag is found set at the top of an iteration.
        while (!Thread.currentThread().isInterrupted()) {
            current = this.session.sampler.sample();
            if (PollingSession.hasChanged(this.session, last, current)) {
                SampleListener sampleListener2 = this.session.listener;
                if (sampleListener2 != null) {
                    sampleListener2.onSample(current);
                }
                // last advances only when a change is reported, so each comparison is against the
                // last reported sample rather than the previous poll.
                last = current;
            }
            Sleeper.sleep(300L);
        }
    }
}
