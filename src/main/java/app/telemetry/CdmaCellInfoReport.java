/*
 * Builds the JSON report for a CDMA cell by reading its signal-strength and identity objects once
 * and writing each reading under a fixed snake_case key on the json object that the base class
 * holds. The "type" key tells consumers that the cdma and evdo fields follow.
 */
package app.telemetry;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;

import org.json.JSONException;

public final class CdmaCellInfoReport extends CellInfoJsonBase {

    public CdmaCellInfoReport(CellInfoCdma info, ConnectivityInfo capabilities) {
        super(info, capabilities);
        // If any put throws, the remaining keys are skipped and the constructor still returns. The
        // json keeps only what was written before the failure.
        try {
            CellSignalStrengthCdma signalStrength = info.getCellSignalStrength();
            CellIdentityCdma identity = info.getCellIdentity();

            json.put("type", "cdma");
            json.put("dbm", signalStrength.getDbm());
            json.put("asu", signalStrength.getAsuLevel());
            json.put("level", signalStrength.getLevel());
            json.put("basestation_id", identity.getBasestationId());
            json.put("latitude", identity.getLatitude());
            json.put("longitude", identity.getLongitude());
            json.put("network_id", identity.getNetworkId());
            json.put("system_id", identity.getSystemId());
            json.put("cdma_ecio", signalStrength.getCdmaEcio());
            json.put("cdma_dbm", signalStrength.getCdmaDbm());
            json.put("cdma_level", signalStrength.getCdmaLevel());
            json.put("evdo_ecio", signalStrength.getEvdoEcio());
            json.put("evdo_dbm", signalStrength.getEvdoDbm());
            json.put("evdo_level", signalStrength.getEvdoLevel());
            json.put("evdo_snr", signalStrength.getEvdoSnr());
        } catch (JSONException ignored) {

        }
    }

}
