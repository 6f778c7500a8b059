package app.telemetry;

/**
 * The NR cell seen beside an LTE anchor (non-standalone 5G): its identity, channel and bands.
 * The defaults mean "not collected"; ConnectionInformation.buildNrCellDetails fills the rest.
 */
public final class NrCellDetails {
    public long cellId = -16384;
    public int areaCode = -16384;
    public int pci = -16384;
    public int arfcn = -16384;
    public String bands = "[]";
    public String additionalPlmns = "[]";
    public CellConnectionStatus connectionStatus = CellConnectionStatus.NOT_PERFORMED;
    public TechnologyGroup technology = TechnologyGroup.UNKNOWN;
    public String mcc = "-16384";
    public String mnc = "-16384";
}
