package app.cell;

import app.telemetry.ScanType;

/**
 * The radio technology a cell-type condition looks for among the cells the device sees; each
 * reports the scan type of its name.
 */
public enum CellType {
    LTE_CELL,
    NR_CELL,
    GSM_CELL,
    CDMA_CELL,
    WCDMA_CELL;

    public final ScanType toCellKind() {
        return ScanType.valueOf(name());
    }
}
