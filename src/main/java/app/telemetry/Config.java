package app.telemetry;

/**
 * Which 5G (NR) cells count and for how long a reading stays fresh: the lowest and highest NR
 * ARFCN accepted and the freshness window in ms. CellTowerParser merges a received config over a
 * fallback one.
 */
public final class Config {
    public final long minNrarfcn;
    public final long maxNrarfcn;
    public final long freshnessMs;

    public Config(long minNrarfcn, long maxNrarfcn, long freshnessMs) {
        this.minNrarfcn = minNrarfcn;
        this.maxNrarfcn = maxNrarfcn;
        this.freshnessMs = freshnessMs;
    }
}
