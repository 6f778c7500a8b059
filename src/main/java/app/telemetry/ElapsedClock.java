package app.telemetry;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Monotonic clock source for measuring elapsed durations.
 */
public final class ElapsedClock {
   public ElapsedClock() {
      new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US);
   }

   /**
    * Includes time spent in deep sleep and is unaffected by wall-clock changes, so it suits
    * interval math.
    */
   public final long elapsedNanos() {
      return SystemClock.elapsedRealtimeNanos();
   }

   /**
    * The same monotonic clock in microseconds, for timings finer than a millisecond.
    */
   public final long nowMicros() {
      return SystemClock.elapsedRealtimeNanos() / 1000L;
   }

   /** Wall-clock time, for time stamps and ages compared with stored times. */
   public final long currentTimeMillis() {
      return System.currentTimeMillis();
   }
}
