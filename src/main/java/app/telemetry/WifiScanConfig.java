/*
 * Immutable holder of five Wi-Fi scan settings: how many scans, the interval for the same
 * location, and whether information elements are collected, with their count and byte limit.
 * Equality, hashing and the text form each cover all five fields.
 */
package app.telemetry;

public final class WifiScanConfig {
    public final int scanCount;
    public final long sameLocationIntervalMs;
    public final boolean informationElementsEnabled;
    public final int informationElementsCount;
    public final int informationElementsByteLimit;

    public WifiScanConfig(int scanCount, long sameLocationIntervalMs, boolean informationElementsEnabled, int informationElementsCount, int informationElementsByteLimit) {
        this.scanCount = scanCount;
        this.sameLocationIntervalMs = sameLocationIntervalMs;
        this.informationElementsEnabled = informationElementsEnabled;
        this.informationElementsCount = informationElementsCount;
        this.informationElementsByteLimit = informationElementsByteLimit;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null argument fails this check, and because the class is final no subclass instance
        // can pass it.
        if (!(other instanceof WifiScanConfig)) {
            return false;
        }
        WifiScanConfig that = (WifiScanConfig) other;
        if (scanCount != that.scanCount) {
            return false;
        }
        if (sameLocationIntervalMs != that.sameLocationIntervalMs) {
            return false;
        }
        if (informationElementsEnabled != that.informationElementsEnabled) {
            return false;
        }
        if (informationElementsCount != that.informationElementsCount) {
            return false;
        }
        return informationElementsByteLimit == that.informationElementsByteLimit;
    }

    @Override
    public int hashCode() {
        // Each field is added and the sum multiplied by 31 before the next; for (1, 0, false, 0,
        // 0) the steps give 31, 961, 29791, 923521, and the last field adds 0.
        int result = scanCount * 31;
        result = (result + Long.hashCode(sameLocationIntervalMs)) * 31;
        int flag = informationElementsEnabled ? 1 : 0;
        result = (result + flag) * 31;
        result = (result + informationElementsCount) * 31;
        return informationElementsByteLimit + result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WifiScanConfig(");
        // Labels use longer names than the fields, such as wifiScanCount for scanCount.
        sb.append("wifiScanCount=");
        sb.append(scanCount);
        sb.append(", wifiScanSameLocationIntervalInMs=");
        sb.append(sameLocationIntervalMs);
        sb.append(", isCollectingInformationElementsEnabled=");
        sb.append(informationElementsEnabled);
        sb.append(", informationElementsCount=");
        sb.append(informationElementsCount);
        sb.append(", informationElementsByteLimit=");
        sb.append(informationElementsByteLimit);
        sb.append(")");
        return sb.toString();
    }
}
