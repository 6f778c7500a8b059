/*
 * Tags the calling thread's traffic with a fixed TrafficStats tag and later restores the earlier
 * tag. The earlier tags are kept in a map keyed by thread id and locked on that map. Nothing
 * happens unless the flags report tag support.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import java.util.HashMap;

public final class ThreadTracker {
    public HashMap<Long, Integer> savedTags;
    public final ConnectivityInfo featureFlags;

    public ThreadTracker(ConnectivityInfo featureFlags) {
        this.featureFlags = featureFlags;
        this.savedTags = new HashMap<>();
    }

    @SuppressLint("NewApi")
    public final void tagThread(Thread thread) {
        if (featureFlags.supportsThreadStatsTag()) {
            HashMap<Long, Integer> hashMap = savedTags;
            // TrafficStats acts on the calling thread, and the argument only keys the map. Tagging
            // twice before untagging saves the fixed tag over the earlier one.
            synchronized (hashMap) {
                // keep the previous tag so that untagThread can restore it
                hashMap.put(Long.valueOf(thread.getId()), Integer.valueOf(TrafficStats.getAndSetThreadStatsTag(112233)));
            }
        }
    }

    public final void untagThread(Thread thread) {
        if (featureFlags.supportsThreadStatsTag()) {
            HashMap<Long, Integer> hashMap = savedTags;
            synchronized (hashMap) {
                long threadId = thread.getId();
                Integer num = hashMap.get(Long.valueOf(threadId));
                // A thread never tagged, or already untagged, is left alone.
                if (num != null) {
                    int previousTag = num.intValue();
                    TrafficStats.setThreadStatsTag(previousTag);
                    hashMap.remove(Long.valueOf(threadId));
                }
            }
        }
    }
}
