package app.telemetry;

import java.util.ArrayList;

public final class SpeedSampler {
  public SampleListener listener = null;
  public boolean running = false;
  public ArrayList<Double> samples = new ArrayList<Double>();
  public CallbackFactory.Callback callback = new CallbackFactory.Callback() {
  };

  public interface SampleListener {
    void onSample(final double sample);
  }

  /** The once-a-second tick KeepAliveRunner sends while the sampler runs. */
  public static final int MSG_TICK = 4;

  /** A tick hands the latest sample, if there is one, to the listener. */
  public void sendMessage(int what, Object obj) {
    // The listener is read once, so a concurrent change to it cannot fall between the null check
    // and the call.
    SampleListener sampleListener = listener;
    if (what != MSG_TICK || sampleListener == null) {
      return;
    }
    Double last;
    // The list's lock is held only to read the last sample. The listener is called outside the
    // lock.
    synchronized (samples) {
      last = samples.isEmpty() ? null : samples.get(samples.size() - 1);
    }
    if (last != null) {
      sampleListener.onSample(last);
    }
  }

}
