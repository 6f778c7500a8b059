package app.telemetry;

/**
 * The Wi-Fi visibility rows: each scan result's columns and the text of its information elements.
 */
public final class WifiInfoCodec {
    /** The WifiVisibility table, as runOperation takes it. */
    public static final String COLUMNS = DbTable.TNAT_DB_WIFI.getTableName();

    /**
     * One WifiVisibility row: one visible access point at the scan's time and location, with the
     * scan count and range, the channel width, the Wi-Fi standard and the information elements.
     */
    public static android.content.ContentValues toContentValues(long timestamp, String bssid, String ssid, int rssi, int frequency,
            String location, String capabilities, int scanCount, int maxRange,
            int channelWidth, int wifiStandard, String informationElements) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("TIMESTAMP", timestamp);
        values.put("BSSID", bssid);
        values.put("SSID", ssid);
        values.put("RSSI", rssi);
        values.put("FREQUENCY", frequency);
        values.put("LOCATION", location);
        values.put("CAPABILITIES", capabilities);
        values.put("TWV1", scanCount);
        values.put("TWV2", maxRange);
        values.put("TWV3", channelWidth);
        values.put("TWV4", wifiStandard);
        values.put("TWV5", informationElements);
        return values;
    }

    /**
     * One information element of a scan result: its id, extension id and Base64 bytes, written
     * as "[id,idExt,bytes]" so a list of them joins into the SDK's "[...]" list text.
     */
    public static final class ScanInformationElement {
        public final int id;
        public final int idExt;
        public final String bytes;

        public ScanInformationElement(int id, int idExt, String bytes) {
            this.id = id;
            this.idExt = idExt;
            this.bytes = bytes;
        }

        @Override
        public String toString() {
            return "[" + id + "," + idExt + "," + bytes + "]";
        }
    }
}
