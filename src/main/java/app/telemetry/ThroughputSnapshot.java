/*
 * Holds the fields of one measurement result. Nearly all are preset to the sentinel -32768 and the
 * list-like summaries to "[]", until callers assign real values. The constructor then takes the
 * enabled flag and a bracketed text form, formattedSnapshot, from a CellStateInput, whose layout
 * depends on isStreamable.
 */
package app.telemetry;

import java.util.Locale;

public final class ThroughputSnapshot {
    public boolean isEnabled = false;
    public int downloadThroughput;
    public int uploadThroughput;
    public long downloadBytes;
    public long uploadBytes;
    public int latencyMs;
    public double packetLossPercent;
    public int jitterMs;
    public int downloadDurationMs;
    public int uploadDurationMs;
    public long testTimestamp;
    public int networkType;
    public int connectionType;
    public int signalStrength;
    public int signalQuality;
    public long elapsedTimeMs;
    public int serverId;
    public int downloadThreads;
    public int uploadThreads;
    public int retryCount;
    public int testStatus;
    public String ipAddressSummary;
    public String cellIdSummary;
    public double averageThroughput;
    public String serverSummary;
    public String dataTypeSummary;
    public String locationSummary;
    public String formattedSnapshot;
    public int errorCode;
    public long firstSeenTime;
    public long lastSeenTime;
    public long startTime;
    public long endTime;
    public long updateTime;
    public String neighborSummary;
    public String historySummary;
    // Filled in by MeasurementScheduler.VideoTask once the VideoEnd row is in: the QoS row ids
    // around the test, the data limits and what was left of them, and the quota period start.
    public int qosStartId = -32768;
    public int qosEndId = -32768;
    public long qosStartTime = -32768;
    public long qosEndTime = -32768;
    public long monthlyUsageStart = -32768;
    public long wifiLimitStart = -32768;
    public long cellUsageDelta = -32768;
    public long wifiUsageDelta = -32768;
    public long quotaStartMinutes = -32768;

    /**
     * Every field is set before applyCellState runs, so that call replaces only formattedSnapshot.
     */
    public ThroughputSnapshot(CellStateInput cellState) {
        Defaults config = Defaults.INSTANCE;
        downloadThroughput = -32768;
        uploadThroughput = -32768;
        downloadBytes = -32768;
        uploadBytes = -32768;
        latencyMs = -32768;
        packetLossPercent = -32768;
        jitterMs = -32768;
        downloadDurationMs = -32768;
        uploadDurationMs = -32768;
        testTimestamp = -32768;
        networkType = -32768;
        connectionType = -32768;
        signalStrength = -32768;
        signalQuality = -32768;
        elapsedTimeMs = -32768;
        serverId = -32768;
        downloadThreads = -32768;
        uploadThreads = -32768;
        retryCount = -32768;
        testStatus = -32768;
        ipAddressSummary = "[]";
        cellIdSummary = "[]";
        // Copies packetLossPercent after it has been set, so this starts as -32768.0 as well.
        averageThroughput = packetLossPercent;
        serverSummary = "[]";
        dataTypeSummary = Defaults.fill(2, "-16384");
        locationSummary = "[]";
        formattedSnapshot = null;
        // The error code starts at ErrorCode.ERROR's code rather than the sentinel.
        errorCode = ErrorCode.ERROR.getCode();
        firstSeenTime = -32768;
        lastSeenTime = -32768;
        startTime = -32768;
        endTime = -32768;
        updateTime = -32768;
        neighborSummary = "[]";
        historySummary = "[]";

        // Both isEnabled and the layout chosen in applyCellState depend on the same isStreamable
        // result.
        isEnabled = cellState.isStreamable();
        applyCellState(cellState);
    }

    // Values containing list delimiters are replaced by the sentinel before formatting.
    public final void applyCellState(CellStateInput cellStateInput) {
        Defaults config = Defaults.INSTANCE;
        String identity = cellStateInput.url;
        // The pattern matches any string holding '[', ',' or ']', characters that would split or
        // close the bracketed list built below.
        if (identity == null || identity.matches(".*[\\[,\\]].*")) {
            identity = "-32768";
        }
        String extraInfo = cellStateInput.description;
        if (extraInfo != null) {
            if (extraInfo.matches(".*[\\[,\\]].*")) {
                extraInfo = "-32768";
            }
        } else {
            // A missing description gets "-16384", set apart from the "-32768" used for one that
            // contains a delimiter.
            extraInfo = "-16384";
        }
        if (cellStateInput.isStreamable()) {
            // Four elements: url "x", type 3 and no description give "[-32768,x,3,-16384]".
            this.formattedSnapshot = String.format(Locale.ENGLISH, "[%d,%s,%d,%s]", -32768, identity, cellStateInput.type, extraInfo);
            return;
        }
        String areaInfo = cellStateInput.source;
        if (areaInfo == null || areaInfo.matches(".*[\\[,\\]].*")) {
            areaInfo = "-32768";
        }
        // Thirteen elements; %f prints the leading -32768 as "-32768.000000", and Locale.ENGLISH
        // keeps a period as the decimal separator whatever the device locale.
        this.formattedSnapshot = String.format(Locale.ENGLISH, "[%f,%s,%d,%d,%s,%s,%s,%d,%s,%d,%d,%s,%s]", Double.valueOf(-32768), -32768, -32768, -32768, -32768, -32768, -32768, -32768, identity, cellStateInput.type, -32768, areaInfo, extraInfo);
    }
}
