package app.telemetry;

/**
 * Each constant pairs a table name with its SQL from DbTables. Constants and their values are
 * fixed at class load.
 */
public enum DbTable {
    TNAT_DB_DEVICE("Device", DbTables.deviceTableSql),
    TNAT_DB_CONN("Connection", DbTables.connectionTableSql),
    TNAT_DB_QOS("QoS", DbTables.qosTableSql),
    TNAT_DB_VIDEO("VTable", DbTables.vTableSql),
    TNAT_DB_VIDEO_ABR("VTableABR", DbTables.vTableAbrSql),
    TNAT_DB_WIFI("WifiVisibility", DbTables.wifiVisibilityTableSql),
    TNAT_DB_SCI("SCI", DbTables.sciTableSql);

    private String tableName;
    private String query;

    DbTable(String name, String tableQuery) {
        tableName = name;
        query = tableQuery;
    }

    public final String getTableName() {
        return tableName;
    }

    public final String getQuery() {
        return query;
    }
}
