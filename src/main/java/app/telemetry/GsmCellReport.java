/*
 * Builds the JSON report for one GSM cell from a CellInfoGsm, filling the inherited json object
 * with identity and signal values. The ConnectivityInfo flags decide whether each optional field
 * gets its real value, gets JSONObject.NULL, or is left out.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSM cell report.
 */
public final class GsmCellReport extends CellInfoJsonBase {
    /**
     * Constructor.
     *
     * @param cellInfo CellInfoGsm
     * @param connectivityInfo decides which optional fields are reported
     */
    @SuppressLint("NewApi")
    public GsmCellReport(final CellInfoGsm cellInfo, final ConnectivityInfo connectivityInfo) {
        super(cellInfo, connectivityInfo);

        // A JSONException stops filling at the failing put and is swallowed: fields written before
        // it stay in json, and the constructor does not throw.
        try {
            final CellIdentityGsm cellIdentityGsm = cellInfo.getCellIdentity();
            final CellSignalStrengthGsm cellSignalStrengthGsm = cellInfo.getCellSignalStrength();

            json.put("type", "gsm");

            json.put("mcc", getMcc(cellIdentityGsm, connectivityInfo));
            json.put("mnc", getMnc(cellIdentityGsm, connectivityInfo));

            json.put("lac", cellIdentityGsm.getLac());
            json.put("cid", cellIdentityGsm.getCid());
            json.put("asu", cellSignalStrengthGsm.getAsuLevel());
            json.put("dbm", cellSignalStrengthGsm.getDbm());
            json.put("level", cellSignalStrengthGsm.getLevel());

            // Unsupported values are written as JSONObject.NULL rather than skipped, so these keys
            // are present even when they have no value.
            json.put("arfcn", connectivityInfo.hasArfcnSupport() ? cellIdentityGsm.getArfcn() :
                    JSONObject.NULL);
            json.put("bsic", connectivityInfo.hasMccStringSupport() ? cellIdentityGsm.getBsic() : JSONObject.NULL);
            json.put("timing_advance",
                    connectivityInfo.hasTimingAdvanceSupport() ? cellSignalStrengthGsm.getTimingAdvance() :
                            JSONObject.NULL);

            // Unlike the fields above, additional_plmns is left out entirely when it is
            // unsupported.
            if (connectivityInfo.hasAdditionalPlmnsSupport()) {
                json.put("additional_plmns", additionalPlmnsArray(cellIdentityGsm));
            }
        } catch (final JSONException e) {
        }
    }

    @SuppressLint("NewApi")
    public final Object getMcc(CellIdentityGsm identityGsm, final ConnectivityInfo connectivityInfo) {
        // Uses the string getter when supported and the int getter otherwise; a null string
        // becomes JSONObject.NULL, because putting a plain null would remove the key instead of
        // recording it.
        Object o = connectivityInfo.hasMccStringSupport() ? identityGsm.getMccString() : identityGsm.getMcc();
        return o == null ? JSONObject.NULL : o;
    }


    @SuppressLint("NewApi")
    public final Object getMnc(CellIdentityGsm identityGsm, final ConnectivityInfo connectivityInfo) {
        // Same choice as getMcc, applied to the network code.
        Object o = connectivityInfo.hasMccStringSupport() ? identityGsm.getMncString() : identityGsm.getMnc();
        return o == null ? JSONObject.NULL : o;
    }
}
