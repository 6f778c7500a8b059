/*
 * Adds WCDMA cell identity and signal fields to the json object inherited from CellInfoJsonBase.
 * ConnectivityInfo flags decide which optional keys appear and whether the country and network
 * codes are written as strings or integers.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import org.json.JSONException;
import org.json.JSONObject;

public final class WcdmaCellInfo extends CellInfoJsonBase {
    @SuppressLint("NewApi")
    public WcdmaCellInfo(CellInfoWcdma cellInfoWcdma, ConnectivityInfo connectivityInfo) {
        super(cellInfoWcdma, connectivityInfo);
        // A JSONException stops filling at the failing key. Keys already written stay, and the
        // constructor returns normally.
        try {
            CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
            CellSignalStrengthWcdma cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
            this.json.put("type", "wcdma");
            this.json.put("mcc", getMccValue(cellIdentity, connectivityInfo));
            this.json.put("mnc", getMncValue(cellIdentity, connectivityInfo));
            this.json.put("cid", cellIdentity.getCid());
            this.json.put("asu", cellSignalStrength.getAsuLevel());
            this.json.put("dbm", cellSignalStrength.getDbm());
            this.json.put("level", cellSignalStrength.getLevel());
            // When uarfcn is unsupported its key still appears, holding JSONObject.NULL.
            // additional_plmns and lac are left out entirely when their flags are off.
            this.json.put("uarfcn", connectivityInfo.supportsUarfcn() ? Integer.valueOf(cellIdentity.getUarfcn()) : JSONObject.NULL);
            if (connectivityInfo.supportsAdditionalPlmns()) {
                this.json.put("additional_plmns", additionalPlmnsArray(cellIdentity));
            }
            if (connectivityInfo.includeLac()) {
                this.json.put("lac", cellIdentity.getLac());
            }
        } catch (JSONException e) {
        }
    }

    @SuppressLint("NewApi")
    public final Object getMccValue(CellIdentityWcdma cellIdentityWcdma, ConnectivityInfo connectivityInfo) {
        // A null string becomes JSONObject.NULL, because putting plain null would remove the key.
        Object mccString = connectivityInfo.supportsMccString() ? cellIdentityWcdma.getMccString() : Integer.valueOf(cellIdentityWcdma.getMcc());
        return mccString == null ? JSONObject.NULL : mccString;
    }

    @SuppressLint("NewApi")
    public final Object getMncValue(CellIdentityWcdma cellIdentityWcdma, ConnectivityInfo connectivityInfo) {
        // The same supportsMccString flag as for the country code chooses between the string and
        // integer network code.
        Object mncString = connectivityInfo.supportsMccString() ? cellIdentityWcdma.getMncString() : Integer.valueOf(cellIdentityWcdma.getMnc());
        return mncString == null ? JSONObject.NULL : mncString;
    }
}
