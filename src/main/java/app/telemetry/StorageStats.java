/*
 * Reports storage space for a directory through StatFs and measures the data directory's size
 * through a function the caller supplies. The capability check chooses between the long and int
 * StatFs getters.
 */
package app.telemetry;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * Provides information on the state of device storage.
 */
public final class StorageStats {
    public final MemoryUnitConverter logger;
    public final ConnectivityInfo capabilities;

    public StorageStats(ConnectivityInfo capabilities, MemoryUnitConverter logger) {
        this.capabilities = capabilities;
        this.logger = logger;
    }

    /**
     * A path that is not a directory gives 0 without querying StatFs. The capability flag chooses
     * between the long getters and the int getters.
     */
    public static final long getAvailableBytes(StorageStats storageStats, String path) {
        File dir = new File(path);
        StatFs fs = dir.isDirectory() ? new StatFs(path) : null;
        long available = 0;
        if (fs != null) {
            if (storageStats.capabilities.hasLongBlockApi()) {
                available = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
            } else {
                // The cast on the block size makes the multiplication long. Without it, 3,000,000
                // blocks of 4096 bytes, which is about 12.3e9, would overflow an int.
                available = fs.getAvailableBlocks() * (long)fs.getBlockSize();
            }
        }

        return available;
    }

    public static final long getTotalBytes(StorageStats storageStats, String path) {
        File dir = new File(path);
        StatFs fs = dir.isDirectory() ? new StatFs(path) : null;
        long total = 0;
        if (fs != null) {
            if (storageStats.capabilities.hasLongBlockApi()) {
                total = fs.getBlockCountLong() * fs.getBlockSizeLong();
            } else {
                // Uses the same int fallback and long cast as getAvailableBytes.
                total = fs.getBlockCount() * (long)fs.getBlockSize();
            }
        }

        return total;
    }

    /**
     * Any exception, including a null result failing the unboxing, is swallowed. Both a failure
     * and a real size of 0 return null, so callers cannot tell them apart.
     */
    public final Long getDataDirectorySize(Function1<? super String, Long> dirFileFunc) {
        long stat = 0L;
        try {
            String data = Environment.getDataDirectory().toString();
            stat = ((Number) dirFileFunc.invoke(data)).longValue();
        } catch (Exception e) { }
        return stat == 0L ? null : Long.valueOf(stat);
    }
}
