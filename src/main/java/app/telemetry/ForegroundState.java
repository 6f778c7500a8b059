package app.telemetry;

import android.app.ActivityManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared flag that threads can read and set without locking; reset clears it.
 */
public final class ForegroundState {
    public AtomicBoolean flag = new AtomicBoolean(false);

    /** Sets the flag from the process's importance as the system reports it now. */
    public final void ensureForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        flag.set(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    public final void reset() {
        this.flag.set(false);
    }
}
