package app.telemetry;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's background looper: receivers and sensor listeners are registered on its handler, and
 * work is posted to it to run off the main thread. It is started on first use and again after a
 * shutdown.
 */
public final class ThreadPool extends Handler {
    public static volatile ThreadPool handler;
    public static HandlerThread thread;

    public ThreadPool(Looper looper) {
        super(looper);
    }

    public static synchronized void ensureHandler() {
        if (handler == null || thread == null || !thread.isAlive()) {
            thread = new HandlerThread("TUSdkHandler");
            thread.start();
            handler = new ThreadPool(thread.getLooper());
        }
    }

    public static void execute(Runnable runnable) {
        ensureHandler();
        handler.post(runnable);
    }

    public static void schedule(Runnable runnable, long delayMillis) {
        ensureHandler();
        handler.postDelayed(runnable, delayMillis);
    }

    public static synchronized void shutdown() {
        if (thread != null) {
            thread.quitSafely();
        }
        thread = null;
        handler = null;
    }
}
