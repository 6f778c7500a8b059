/*
 * Reads device memory through ActivityManager: total memory passed through the
 * MemoryUnitConverter, and used memory as total minus available in raw bytes.
 */
package app.telemetry;

import android.app.ActivityManager;

public final class MemoryMonitor {
    public final ActivityManager activityManager;
    public final MemoryUnitConverter memoryConverter;

    public MemoryMonitor(ActivityManager activityManager, MemoryUnitConverter memoryConverter) {
        this.activityManager = activityManager;
        this.memoryConverter = memoryConverter;
    }

    public final Long getTotalMemory() {

        return memoryConverter.convert(memoryStats().totalMem);
    }

    /**
     * Each call fills a fresh MemoryInfo, so every public method queries the system anew.
     */
    private ActivityManager.MemoryInfo memoryStats() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public final long getUsedMemory() {
        final long totalMem = memoryStats().totalMem;
        // Example: totalMem 4,000,000,000 and availMem 1,500,000,000 give 2,500,000,000; unlike
        // getTotalMemory, no unit conversion is applied.
        return totalMem - memoryStats().availMem;
    }
}
