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

}
