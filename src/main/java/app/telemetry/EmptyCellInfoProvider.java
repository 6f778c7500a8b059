/*
 * Returns an empty cell list for every call, ignoring the TelephonyManager argument, so a null
 * manager is accepted.
 */
package app.telemetry;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public final class EmptyCellInfoProvider implements CellInfoProvider {
    @Override
    public final List<CellInfo> getCellInfo(TelephonyManager telephonyManager) {
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
