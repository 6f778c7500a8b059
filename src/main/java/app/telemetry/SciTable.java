package app.telemetry;

import android.content.ContentValues;

/**
 * Builds one SCI row from a cell record: the QoS row it belongs to, the row time, then the cell's
 * identity and signal values, CV0 to CV41 in the order of DbTables.sciTableSql.
 */
public final class SciTable {
    /** Table name, as runOperation takes it. */
    public static final String COLUMNS = DbTable.TNAT_DB_SCI.getTableName();
    /** Source name used in the insert's log lines. */
    public static final String TABLE_NAME = "TNAT_DBTABLE_SCI";

    public static ContentValues toContentValues(CellInfoRecord cell, int qosId, long time) {
        ContentValues values = new ContentValues();
        values.put("CV0", qosId);
        values.put("CV1", time);
        values.put("CV2", cell.technology.getId());
        values.put("CV3", cell.cellId);
        values.put("CV4", cell.areaCode);
        values.put("CV5", cell.mcc);
        values.put("CV6", cell.mnc);
        values.put("CV7", cell.registered);
        values.put("CV8", cell.pci);
        values.put("CV9", cell.psc);
        values.put("CV10", cell.cpid);
        values.put("CV11", cell.bsic);
        values.put("CV12", cell.arfcn);
        values.put("CV13", cell.bandwidth);
        values.put("CV14", cell.level);
        values.put("CV15", cell.asuLevel);
        values.put("CV16", cell.rssi);
        values.put("CV17", cell.rscp);
        values.put("CV18", cell.rsrp);
        values.put("CV19", cell.rsrq);
        values.put("CV20", cell.rssnr);
        values.put("CV21", cell.cqi);
        values.put("CV22", cell.cqiTableIndex);
        values.put("CV23", cell.timingAdvance);
        values.put("CV24", cell.bitErrorRate);
        values.put("CV25", cell.ecno);
        values.put("CV26", cell.evdoEcio);
        values.put("CV27", cell.snr);
        values.put("CV28", cell.ssRsrp);
        values.put("CV29", cell.ssRsrq);
        values.put("CV30", cell.ssSinr);
        values.put("CV31", cell.csgIdentity);
        values.put("CV32", cell.homeNodebName);
        values.put("CV33", cell.bands);
        values.put("CV34", cell.csiRsrp);
        values.put("CV35", cell.csiRsrq);
        values.put("CV36", cell.csiSinr);
        values.put("CV37", cell.csiCqiReport);
        values.put("CV38", cell.csiCqiTableIndex);
        values.put("CV39", cell.csgStatus);
        values.put("CV40", cell.additionalPlmns);
        values.put("CV41", cell.connectionStatus);
        return values;
    }
}
