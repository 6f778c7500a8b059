/*
 * Fills the JSON object inherited from CellInfoJsonBase with identity and signal fields read from
 * an Android LTE cell. Each field that needs a newer API level is gated by a ConnectivityInfo
 * check and handled in one of three ways: written as JSON null, skipped by an if, or skipped by
 * putOpt with null. Helper methods supply the country and network codes, the bands, and an EN-DC
 * flag parsed from the cell's text form.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class LteCellInfo extends CellInfoJsonBase {
    /**
     * Filling runs in the constructor after super has set up json. A JSONException stops it and
     * keeps whatever keys were already written.
     */
    public LteCellInfo(CellInfoLte cName, ConnectivityInfo connectivity) {
        super(cName, connectivity);
        JSONObject j = this.json;
        try {
            CellIdentityLte cIdentity = cName.getCellIdentity();
            CellSignalStrengthLte cSignal = cName.getCellSignalStrength();
            j.put("type", "lte");
            j.put("mcc", getMcc(cIdentity, connectivity));
            j.put("mnc", getMnc(cIdentity, connectivity));
            j.put("dbm", cSignal.getDbm());
            j.put("level", cSignal.getLevel());
            j.put("ci", cIdentity.getCi());
            j.put("tac", cIdentity.getTac());
            j.put("pci", cIdentity.getPci());
            j.put("timing_advance", cSignal.getTimingAdvance());
            // Below their gate these keys stay present with JSON null, unlike cqi, cqi_table_index
            // or additional_plmns, which are left out entirely.
            j.put("erfcn", connectivity.isApi24OrAbove() ? Integer.valueOf(cIdentity.getEarfcn()) : JSONObject.NULL);
            j.put("bandwidth", connectivity.isApi28OrAbove() ? Integer.valueOf(cIdentity.getBandwidth()) : JSONObject.NULL);
            j.put("rsrp", connectivity.isApi26OrAbove() ? Integer.valueOf(cSignal.getRsrp()) : JSONObject.NULL);
            j.put("rssnr", connectivity.isApi26OrAbove() ? Integer.valueOf(cSignal.getRssnr()) : JSONObject.NULL);
            j.put("rsrq", connectivity.isApi26OrAbove() ? Integer.valueOf(cSignal.getRsrq()) : JSONObject.NULL);
            j.put("endc_available", isEndcAvailable(cName.toString()));
            j.put("asu", cSignal.getAsuLevel());
            if (connectivity.isApi30OrAbove()) {
                j.put("additional_plmns", additionalPlmnsArray(cIdentity));
            }
            if (connectivity.isApi26OrAbove()) {
                j.put("cqi", cSignal.getCqi());
            }
            if (connectivity.isApi31OrAbove()) {
                j.put("cqi_table_index", cSignal.getCqiTableIndex());
            }
            // putOpt with a null value writes nothing, so bands is absent below API 30 and rssi is
            // absent below API 29.
            j.putOpt("bands", connectivity.isApi30OrAbove() ? getBands(cIdentity) : null);
            j.putOpt("rssi", connectivity.isApi29OrAbove() ? Integer.valueOf(cSignal.getRssi()) : null);
        } catch (JSONException ignored) {
        }
    }

    // Mobile country code as a string where supported, otherwise as an int
    @SuppressLint("NewApi")
    public final Object getMcc(CellIdentityLte cIdentity, ConnectivityInfo connectivity) {
        Object mcc = connectivity.isApi28OrAbove() ? cIdentity.getMccString() : cIdentity.getMcc();
        if (mcc == null) {
            mcc = JSONObject.NULL;
        }
        return mcc;
    }

    /**
     * Works like getMcc for the network code: the string form from API 28, otherwise the int. A
     * null string is stored as JSON null, so the key is always present.
     */
    @SuppressLint("NewApi")
    public final Object getMnc(CellIdentityLte cIdentity, ConnectivityInfo connectivity) {
        Object mnc = connectivity.isApi28OrAbove() ? cIdentity.getMncString() : cIdentity.getMnc();
        if (mnc == null) {
            mnc = JSONObject.NULL;
        }
        return mnc;
    }

    public final JSONArray getBands(CellIdentityLte cIdentity) {
        int[] b = cIdentity.getBands();
        return JsonUtils.toJsonArray(b);
    }

    /**
     * Parses the cell's toString text. m.group() is the whole match, so "isEndcAvailable = true"
     * contains "true" and gives true. No match, or a false match, falls through to
     * Boolean.parseBoolean(null), which is false.
     */
    public final boolean isEndcAvailable(String cellString) {
        Matcher m = Pattern.compile("isEndcAvailable\\s*=\\s*(true|false)").matcher(cellString);
        if (m.find()) {
            String search = m.group();
            if (search.contains("true")) return true;
        }
        return Boolean.parseBoolean(null);
    }


}
