/*
 * Adds TD-SCDMA identity and signal fields to the JSON started by CellInfoJsonBase, which has
 * already written registration, timestamps and connection status. A JSONException stops filling
 * and leaves the earlier keys. Additional PLMNs are written only when the API 30 capability is
 * present.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthTdscdma;

import org.json.JSONException;
import org.json.JSONObject;

public final class TdscdmaCellInfo extends CellInfoJsonBase {

    @SuppressLint("NewApi")
    public TdscdmaCellInfo(CellInfoTdscdma info, ConnectivityInfo capabilities) {
        super(info, capabilities);
        try {
            CellSignalStrengthTdscdma signal = info.getCellSignalStrength();
            CellIdentityTdscdma identity = info.getCellIdentity();
            json.put("type", "tdscdma");
            json.put("cid", identity.getCid());
            json.put("cpid", identity.getCpid());
            json.put("lac", identity.getLac());
            json.put("uarfcn", identity.getUarfcn());
            // MCC and MNC strings may be null. The helpers substitute JSON null because putting a
            // Java null would remove the key rather than record it.
            json.put("mcc", getMcc(identity));
            json.put("mnc", getMnc(identity));
            json.put("asu", signal.getAsuLevel());
            json.put("dbm", signal.getDbm());
            json.put("level", signal.getLevel());
            json.put("rscp", signal.getRscp());
            // Without the API 30 capability the additional_plmns key is absent entirely, not
            // empty.
            if (capabilities.supportsApi30()) {
                json.put("additional_plmns", additionalPlmnsArray(identity));
            }
        } catch (JSONException ignored) {
        }
    }

    public final Object getMcc(CellIdentityTdscdma identity) {
        String mcc = identity.getMccString();
        return mcc != null ? mcc : JSONObject.NULL;
    }

    public final Object getMnc(CellIdentityTdscdma identity) {
        String mnc = identity.getMncString();
        return mnc != null ? mnc : JSONObject.NULL;
    }
}
