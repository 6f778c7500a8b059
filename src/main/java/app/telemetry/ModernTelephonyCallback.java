package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.CellInfo;
import android.telephony.TelephonyCallback;

import java.util.List;

/**
 * The legacy callback's three callbacks plus the cell list (API 31; registering it needs fine
 * location), which the monitor stores in its cell info cache.
 */
@SuppressLint("NewApi")
public final class ModernTelephonyCallback extends LegacyTelephonyCallback implements TelephonyCallback.CellInfoListener {
    public ModernTelephonyCallback(CellSignalMonitor sink) {
        super(sink);
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        this.sink.onCellInfoChanged(cellInfo);
    }
}
