/*
 * Builds one JSON object for a single cell measurement. The base constructor writes the
 * registration flag, two timestamps and the connection status into the shared json field, and
 * subclass constructors then add fields for their radio technology. Checks on ConnectivityInfo
 * decide which platform calls are made and which keys get JSON null. A JSONException is swallowed,
 * so keys written before the failure stay in place and later ones are missing.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CellInfoJsonBase {
    /**
     * Shared output object. Subclasses write into it only after super() returns, so base keys are
     * always written first.
     */
    public final JSONObject json = new JSONObject();

    @SuppressLint("NewApi")
    public CellInfoJsonBase(CellInfo cell, ConnectivityInfo capabilities) {
        try {
            json.put("registered", cell.isRegistered());
            // putTimestamps declares JSONException; the catch below absorbs it, and
            // connection_status is then skipped.
            putTimestamps(cell, capabilities);

            boolean hasConnectionStatus = capabilities.supportsConnectionStatus();
            // When connection status is unsupported, the key is still present with JSON null
            // rather than left out.
            json.put("connection_status",
                    hasConnectionStatus ?
                            cell.getCellConnectionStatus() :
                            JSONObject.NULL);

        } catch (JSONException ignored) {
        }
    }

    /**
     * Picks getAdditionalPlmns from whichever of the five identity subtypes matches. Any other
     * identity type keeps the empty set, and a null set from the platform also yields an empty
     * array, so the result is never null.
     */
    public final JSONArray additionalPlmnsArray(CellIdentity identity) {

        Set<String> set = Collections.emptySet();

        if (identity instanceof CellIdentityNr) {
            set = ((CellIdentityNr) identity).getAdditionalPlmns();
        } else if (identity instanceof CellIdentityLte) {
            set = ((CellIdentityLte) identity).getAdditionalPlmns();
        } else if (identity instanceof CellIdentityWcdma) {
            set = ((CellIdentityWcdma) identity).getAdditionalPlmns();
        } else if (identity instanceof CellIdentityTdscdma) {
            set = ((CellIdentityTdscdma) identity).getAdditionalPlmns();
        } else if (identity instanceof CellIdentityGsm) {
            set = ((CellIdentityGsm) identity).getAdditionalPlmns();
        }

        JSONArray array = new JSONArray();
        if (set != null) {
            for (String plmn : set) {
                array.put(plmn);
            }
        }

        return array;
    }

    /**
     * Reads the cell time in whichever unit the capability check allows and converts it to the
     * other unit. For example, 5000 ms gives 5,000,000,000 ns, while 5,999,999 ns truncates to 5
     * ms.
     */
    @SuppressLint("NewApi")
    public final void putTimestamps(CellInfo cell, ConnectivityInfo capabilities) throws JSONException {
        long timestampNanos;
        long timestampMillis;

        if (capabilities.supportsApi30()) {
            timestampMillis = cell.getTimestampMillis();
            timestampNanos = TimeUnit.MILLISECONDS.toNanos(timestampMillis);
        } else {
            timestampNanos = cell.getTimeStamp();
            timestampMillis = TimeUnit.NANOSECONDS.toMillis(cell.getTimeStamp());
        }

        // Both cell timestamps count from boot, as elapsedRealtime does, so the difference is the
        // age of the measurement. With elapsedRealtime 100000 and timestamp 98000, deltaMillis is
        // 2000, and the absolute time is the wall clock minus 2000.
        long deltaMillis = SystemClock.elapsedRealtime() - timestampMillis;
        long absoluteTimestampMillis = System.currentTimeMillis() - deltaMillis;

        json.put("timestamp_absolute", absoluteTimestampMillis);
        json.put("timestamp", timestampNanos);
    }
}
