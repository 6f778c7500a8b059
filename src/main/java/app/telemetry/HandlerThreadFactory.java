package app.telemetry;

import android.os.HandlerThread;

/**
 * Makes the background thread the SDK's shared handler runs on.
 */
public interface HandlerThreadFactory {
    HandlerThreadFactory DEFAULT = HandlerThread::new;

    HandlerThread create(String name);
}
