package app.telemetry;

/**
 * One throughput-history entry as stored in the "TUTPHistoricalsV2" preferences: when, the
 * download throughput, the bytes moved, the active days counted and the throughput status.
 */
public final class TpRecord {
    public long timestamp;
    public double dltp;
    public long transBytesSum;
    public int numOfActiveDays;
    public int dltpStatus;

    public TpRecord(long timestamp, double dltp, long transBytesSum, int numOfActiveDays, int dltpStatus) {
        this.timestamp = timestamp;
        this.dltp = dltp;
        this.transBytesSum = transBytesSum;
        this.numOfActiveDays = numOfActiveDays;
        this.dltpStatus = dltpStatus;
    }
}
