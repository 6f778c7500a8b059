package app.telemetry;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A shared handler on one background thread, created on demand.
 */
public final class TuSdkHandler extends Handler {
    public static TuSdkHandler handler;
    public static volatile HandlerThread handlerThread = null;

    public TuSdkHandler(Looper looper) {
        super(looper);
    }

    public static Looper getHandlerLooper() {
        Looper looper = null;
        // This is null until startHandlerThread succeeds.
        Handler current = handler;
        if (current != null) {
            looper = current.getLooper();
        }
        return looper;
    }

    public static synchronized void startHandlerThread(HandlerThreadFactory factory) {
        try {
            // A dead thread is replaced, so a restart happens when the old thread has finished.
            if (handlerThread == null || !handlerThread.isAlive()) {
                // The name is always "TUSdk_16".
                handlerThread = factory.create("TUSdk_" + 16);
                // Priority 1 is Thread.MIN_PRIORITY.
                handlerThread.setPriority(1);
                handlerThread.start();
                handler = new TuSdkHandler(handlerThread.getLooper());
            }
        } catch (InternalError | OutOfMemoryError | Exception ignored) {
        }
    }
}
