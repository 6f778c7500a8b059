package app.telemetry;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

/**
 * Tells which player library classes are present, and the ExoPlayer library's version and name
 * as it reports them.
 */
public class LibraryChecker {
    public boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * Whether the player library knows one 5G network type (C.NETWORK_TYPE_5G) rather than 5G SA
     * and NSA apart (C.NETWORK_TYPE_5G_SA, C.NETWORK_TYPE_5G_NSA).
     */
    public boolean usesSingleFiveGType() {
        try {
            C.class.getField("NETWORK_TYPE_5G_NSA");
            return false;
        } catch (NoSuchFieldException e) {
            return true;
        }
    }

    public String getVersion() {
        return ExoPlayerLibraryInfo.VERSION;
    }

    /** The library's name with its version, as ExoPlayer gives it ("ExoPlayerLib/2.19.1"). */
    public String getHash() {
        return ExoPlayerLibraryInfo.VERSION_SLASHY;
    }
}
