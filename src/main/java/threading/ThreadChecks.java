package threading;

import android.os.Looper;

/**
 * Guards for work that must stay off the main (UI) thread, such as blocking network calls.
 */
public class ThreadChecks {

    public static void checkBackgroundThread() {
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Blocking call on the main thread");
        }
    }
}
