/*
 * Abstraction that returns the device's CellInfo list, read through whatever TelephonyManager the
 * caller supplies.
 */
package app.telemetry;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public interface CellInfoProvider {
    public List<CellInfo> getCellInfo(TelephonyManager manager);
}
