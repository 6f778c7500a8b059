/*
 * Bundles an EuiccManager with the ConnectivityInfo capabilities so both travel as one value.
 */
package app.telemetry;

import android.telephony.euicc.EuiccManager;

public final class EuiccContext {
    public final EuiccManager euiccManager;
    public final ConnectivityInfo capabilities;

    public EuiccContext(EuiccManager euiccManager, ConnectivityInfo capabilities) {
        this.euiccManager = euiccManager;
        this.capabilities = capabilities;
    }
}
