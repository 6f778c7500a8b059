package app.telemetry;

/**
 * The cell the device is registered on, as CellInfoCache reads it: its generation, operator codes,
 * area code, physical cell id, cell id, bandwidth and channel number. Fields the release does not
 * offer are null.
 */
public final class CellTower {
    public final NetworkTypes.Generation generation;
    public final String mcc;
    public final String mnc;
    public final Integer areaCode;
    public final Integer pci;
    public final Long cellId;
    public final Integer bandwidth;
    public final Integer arfcn;

    public CellTower(NetworkTypes.Generation generation, String mcc, String mnc, Integer areaCode, Integer pci,
                     Long cellId, Integer bandwidth, Integer arfcn) {
        this.generation = generation;
        this.mcc = mcc;
        this.mnc = mnc;
        this.areaCode = areaCode;
        this.pci = pci;
        this.cellId = cellId;
        this.bandwidth = bandwidth;
        this.arfcn = arfcn;
    }
}
