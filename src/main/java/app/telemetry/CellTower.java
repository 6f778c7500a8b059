package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** Reads a tower back from its JSON text. */
    public static final Parser CONVERTER = new Parser();

    /** This tower as JSON; unknown fields are left out. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
        json.putOpt("generation", generation != null ? generation.name() : null);
        json.putOpt("mcc", mcc);
        json.putOpt("mnc", mnc);
        json.putOpt("area_code", areaCode);
        json.putOpt("pci", pci);
        json.putOpt("cell_id", cellId);
        json.putOpt("bandwidth", bandwidth);
        json.putOpt("arfcn", arfcn);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Reads a tower from its JSON text; null or unreadable text gives null. */
    public static final class Parser {
        public CellTower parse(String text) {
            if (text == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(text);
                return new CellTower(json.has("generation") ? NetworkTypes.Generation.valueOf(json.getString("generation")) : null,
                        json.has("mcc") ? json.getString("mcc") : null, json.has("mnc") ? json.getString("mnc") : null,
                        json.has("area_code") ? Integer.valueOf(json.getInt("area_code")) : null,
                        json.has("pci") ? Integer.valueOf(json.getInt("pci")) : null,
                        json.has("cell_id") ? Long.valueOf(json.getLong("cell_id")) : null,
                        json.has("bandwidth") ? Integer.valueOf(json.getInt("bandwidth")) : null,
                        json.has("arfcn") ? Integer.valueOf(json.getInt("arfcn")) : null);
            } catch (JSONException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
