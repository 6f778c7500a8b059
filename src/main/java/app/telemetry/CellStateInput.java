/*
 * Holds the values of one test record, classifies its numeric type into groups, and turns its
 * string extras into a CellStateSnapshot. toBandwidthConfig does not fill an instance directly. It
 * resets a set of static fields on CellStateSnapshot, overwrites the ones the extras supply, and
 * only then constructs the snapshot. Each call therefore replaces whatever an earlier call left in
 * those statics. toString and estimateSize share the same ten-field text form.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.Map;

public final class CellStateInput {
    public final int type;
    public final String name;
    /**
     * Left null by the constructor when given an empty string; unlike most fields it is not final.
     */
    public String description;
    public String source;
    public final int index;
    public final int sizeHint;
    public final long durationMs;
    public final int sequence;
    public final String url;
    public final ArrayList<String> codecs;
    public final ArrayList<String> formats;
    public final ArrayList<String> languages;
    public final ArrayList<Integer> levels;
    public final ArrayList<Double[]> points;
    public final ArrayList<String[]> headers;
    public final int priority;
    public final String flags;
    /**
     * String overrides read by toBandwidthConfig; when this is null, that method returns null.
     */
    public Map<String,String> extras;
    /**
     * A new Reporter is created for each instance rather than passed in.
     */
    public final Reporter reporter = new Reporter();

    public CellStateInput(
            int type,
            String name,
            int sizeHint,
            long durationMs,
            int sequence,
            String url,
            ArrayList<String> codecs,
            ArrayList<String> formats,
            ArrayList<String> languages,
            ArrayList<Integer> levels,
            ArrayList<Double[]> points,
            String description,
            String source,
            int index,
            ArrayList<String[]> headers,
            int priority,
            String flags,
            Map<String,String> extras
    ) {
        // Defaults are assigned first, so an empty description or source leaves the field null. A
        // null argument instead throws NullPointerException at the length check below.
        this.description = null;
        this.source = null;
        this.extras = null;

        this.type = type;
        this.name = name;
        this.index = index;
        this.sizeHint = sizeHint;
        this.durationMs = durationMs;
        this.sequence = sequence;
        this.url = url;
        this.codecs = codecs;
        this.formats = formats;
        this.languages = languages;
        this.levels = levels;
        this.points = points;
        this.headers = headers;
        this.priority = priority;
        if (description.length() > 0) {
            this.description = description;
        }

        if (source.length() > 0) {
            this.source = source;
        }
        this.flags = flags;
        this.extras = extras;
    }

    public final int getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final String getUrl() {
        return url;
    }

    public final String getFlags() {
        return flags;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getIndex() {
        return index;
    }

    public final String getSource() {
        return source;
    }

    public final String getDescription() {
        return description;
    }

    public final ArrayList<String[]> getHeaders() {
        return headers;
    }

    /** The test type, the 10th field of the video record. */
    public final int getSegmentDuration() {
        return type;
    }

    /** The test's identifier, the 9th field of the video record. */
    public final String getContentId() {
        return url;
    }

    /** videoTestTimeout, in seconds. */
    public final int getTimeoutSeconds() {
        return sizeHint;
    }

    /** The user agent, the last field of the video record. */
    public final String getMaxDuration() {
        return description;
    }

    public final Reporter getReporter() {
        return reporter;
    }

    /**
     * Static, so a raw type can be classified without an instance; returns true for 7, 8, 9 and 12
     * only.
     */
    public static boolean isVideoType(int type_) {
        boolean isVideo = false;

        if (type_ == 7 || type_ == 8 || type_ == 9 || type_ == 12) {
            isVideo = true;
        }

        return isVideo;
    }

    /**
     * Applies the same 7, 8, 9, 12 test as isVideoType to this record's type.
     */
    public final boolean isAudioType() {
        return isVideoType(type);
    }

    /**
     * True for types 4, 5, 6, 7, 9, 11 and 12; type 8 does not count as live here.
     */
    public final boolean isLiveStream() {
        boolean isLive = false;
        if (type == 4 || type == 5 || type == 6 || type == 11) {
            isLive = true;
        } else if (type == 7 || type == 9 || type == 12) {
            isLive = true;
        }

        return isLive;
    }

    public final boolean isSecureUrl() {
        return type == 8 || (type == 4 && name.matches("https://.+\\.(m3u8)$"));
    }

    /**
     * Combining both checks gives true for types 4 through 9, 11 and 12.
     */
    public final boolean isStreamable() {
        return isLiveStream() || isSecureUrl();
    }

    /**
     * Returns null when extras is null, leaving the statics at their reset values; otherwise
     * returns a snapshot created after the statics are set. A value that does not parse throws
     * NumberFormatException partway through, leaving earlier statics overwritten and later ones at
     * their reset values.
     */
    public final CellStateSnapshot toBandwidthConfig() {

        Map<String, String> extras = this.extras;
        CellStateSnapshot config = null;
        // Reset before parsing so values from an earlier call don't survive. signalLevel goes to 0
        // and every other static to -16384, which stays in place for any key the extras lack.
        CellStateSnapshot.signalLevel = 0;
        Defaults defaults = Defaults.INSTANCE;
        int minRtt = -16384;

        CellStateSnapshot.cellId = minRtt;
        CellStateSnapshot.lac = minRtt;
        CellStateSnapshot.psc = minRtt;
        CellStateSnapshot.signalQuality = minRtt;
        long maxWeight = -16384;

        CellStateSnapshot.firstSeenMs = maxWeight;
        CellStateSnapshot.networkType = -16384;
        CellStateSnapshot.lastUpdateMs = maxWeight;
        CellStateSnapshot.lastSyncMs = maxWeight;
        CellStateSnapshot.lastUploadMs = maxWeight;
        CellStateSnapshot.lastCheckMs = maxWeight;
        CellStateSnapshot.lastCellMs = maxWeight;
        CellStateSnapshot.lastWifiMs = maxWeight;
        CellStateSnapshot.lastLocMs = maxWeight;
        CellStateSnapshot.lastStateMs = maxWeight;

        if (extras != null) {
            // Each key that is present is parsed and overrides exactly one static. The key names
            // don't match the field names, so this sequence is the only record of which key feeds
            // which field. For example, {bandwidthOverride: 5} sets signalLevel to 5 and leaves
            // the rest at their reset values.
            if(extras.get("minDurationForQualityIncreaseMs") != null) {
                CellStateSnapshot.cellId = Integer.parseInt(extras.get("minDurationForQualityIncreaseMs"));
            }

            if(extras.get("maxDurationForQualityDecreaseMs") != null) {
                CellStateSnapshot.lac = Integer.parseInt(extras.get("maxDurationForQualityDecreaseMs"));
            }

            if(extras.get("minDurationToRetainAfterDiscardMs") != null) {
                CellStateSnapshot.psc = Integer.parseInt(extras.get("minDurationToRetainAfterDiscardMs"));
            }

            if(extras.get("bandwidthFraction") != null) {
                // Parsed as a float, unlike the integer and long values around it, so a value such
                // as 0.75 is accepted here but would throw for the other keys.
                CellStateSnapshot.signalQuality = Float.parseFloat(extras.get("bandwidthFraction"));
            }

            if(extras.get("initialBitrateEstimate") != null) {
                CellStateSnapshot.firstSeenMs = Long.parseLong(extras.get("initialBitrateEstimate"));
            }

            if(extras.get("slidingWindowMaxWeight") != null) {
                CellStateSnapshot.networkType = Integer.parseInt(extras.get("slidingWindowMaxWeight"));
            }

            if(extras.get("bandwidthOverride") != null) {
                CellStateSnapshot.signalLevel = (int)Integer.parseInt(extras.get("bandwidthOverride"));
            }

            if(extras.get("initialBitrateEstimateWifi") != null) {
                CellStateSnapshot.lastUpdateMs = (long)Long.parseLong(extras.get("initialBitrateEstimateWifi"));
            }

            if(extras.get("initialBitrateEstimate2G") != null) {
                CellStateSnapshot.lastSyncMs = (long)Long.parseLong(extras.get("initialBitrateEstimate2G"));
            }

            if(extras.get("initialBitrateEstimate3G") != null) {
                CellStateSnapshot.lastUploadMs = (long)Long.parseLong(extras.get("initialBitrateEstimate3G"));
            }

            if(extras.get("initialBitrateEstimateLte") != null) {
                CellStateSnapshot.lastCheckMs = (long)Long.parseLong(extras.get("initialBitrateEstimateLte"));
            }

            if(extras.get("initialBitrateEstimate5G") != null) {
                CellStateSnapshot.lastCellMs = (long)Long.parseLong(extras.get("initialBitrateEstimate5G"));
            }

            if(extras.get("initialBitrateEstimate5GNsa") != null) {
                CellStateSnapshot.lastWifiMs = (long)Long.parseLong(extras.get("initialBitrateEstimate5GNsa"));
            }

            if(extras.get("initialBitrateEstimate5GSa") != null) {
                CellStateSnapshot.lastLocMs = (long)Long.parseLong(extras.get("initialBitrateEstimate5GSa"));
            }

            if(extras.get("initialBitrateEstimate5GMmWave") != null) {
                CellStateSnapshot.lastStateMs = (long)Long.parseLong(extras.get("initialBitrateEstimate5GMmWave"));
            }
            // Created only after every static has been written.
            config = new CellStateSnapshot();
        }

        return config;
    }

    @Override
    public String toString() {
        // Joins the first ten constructor fields in order. points, headers, description, source,
        // index, priority, flags and extras are left out, and a null list among the four included
        // lists throws NullPointerException.
        return type + ", "
                + name + ", "
                + sizeHint + ", "
                + durationMs + ", "
                + sequence + ", "
                + url + ", "
                + codecs.toString() + ", "
                + formats.toString() + ", "
                + languages.toString() + ", "
                + levels.toString();
    }

    /**
     * Multiplies the platform-default byte length of toString by 13711, then adds durationMs
     * truncated to int, sizeHint, index and the name's length. A 50-byte string, durationMs 1000,
     * sizeHint 10, index 2 and name abc give 686565. Large inputs wrap around in int arithmetic.
     */
    public final int estimateSize() {
        int durationHash = (int)durationMs;
        int sizeHash = this.sizeHint;
        int indexHash = index;
        int thisHash = this.toString().getBytes().length;
        return (thisHash * 13711) + durationHash + sizeHash + indexHash + name.length();
    }
}
