/*
 * Reads eSIM details from optional Android telephony and eUICC managers, returning null for a
 * value whose manager is absent. The default card id also needs the connectivity info to report
 * Android Q or above. Equality and hashing cover all three collaborators, and each tolerates null.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

public final class EuiccStatus {
    public final EuiccManager euiccManager;
    public TelephonyManager telephonyManager;
    /**
     * Consulted only for its Android version check before the card id lookup, and also part of
     * equals and hashCode.
     */
    public ConnectivityInfo cardProvider;

    public EuiccStatus(EuiccManager euiccManager, TelephonyManager telephonyManager, ConnectivityInfo capabilitiesProvider) {
        this.euiccManager = euiccManager;
        this.telephonyManager = telephonyManager;
        this.cardProvider = capabilitiesProvider;
    }

    @SuppressLint({"NewApi"})
    public final Integer getDefaultCardId() {
        TelephonyManager manager = this.telephonyManager;
        if (manager != null) {
            ConnectivityInfo provider = this.cardProvider;
            // getCardIdForDefaultEuicc exists only from Android Q, so with a null provider or an
            // older version the method returns null instead of calling it.
            if (provider != null && provider.isAndroidQOrAbove()) {
                return manager.getCardIdForDefaultEuicc();
            }
        }
        return null;
    }

    @SuppressLint({"NewApi"})
    public final String getEuiccOsVersion() {
        EuiccManager manager = this.euiccManager;
        if (manager != null) {
            // A manager that returns no EuiccInfo also yields null rather than an OS version.
            EuiccInfo euiccInfo = manager.getEuiccInfo();
            if (euiccInfo != null) {
                return euiccInfo.getOsVersion();
            }
        }
        return null;
    }

    @SuppressLint({"NewApi"})
    public final Boolean isEuiccEnabled() {
        EuiccManager manager = this.euiccManager;
        // Boxed so callers can tell a missing manager (null) from a disabled eUICC (false).
        return manager != null ? Boolean.valueOf(manager.isEnabled()) : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Compares runtime classes, then requires each field to be null on both sides or equal by
        // its own equals.
        if (other != null && EuiccStatus.class == other.getClass()) {
            EuiccStatus that = (EuiccStatus) other;
            EuiccManager euiccManager2 = this.euiccManager;
            if (euiccManager2 != null) {
                if (!euiccManager2.equals(that.euiccManager)) {
                    return false;
                }
            } else if (that.euiccManager != null) {
                return false;
            }
            TelephonyManager telephonyManager2 = this.telephonyManager;
            if (telephonyManager2 != null) {
                if (!telephonyManager2.equals(that.telephonyManager)) {
                    return false;
                }
            } else if (that.telephonyManager != null) {
                return false;
            }
            ConnectivityInfo connectivityInfo = this.cardProvider;
            ConnectivityInfo connectivityInfo2 = that.cardProvider;
            if (connectivityInfo != null) {
                return connectivityInfo.equals(connectivityInfo2);
            }
            return connectivityInfo2 == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        EuiccManager euiccManager2 = this.euiccManager;
        int i = 0;
        // Combines the three field hashes as ((e*31)+t)*31+c, with null counting as 0; for hashes
        // 1, 2 and 3 that gives (31+2)*31+3 = 1026.
        int result = (euiccManager2 != null ? euiccManager2.hashCode() : 0) * 31;
        TelephonyManager telephonyManager2 = this.telephonyManager;
        int result2 = (result + (telephonyManager2 != null ? telephonyManager2.hashCode() : 0)) * 31;
        ConnectivityInfo connectivityInfo = this.cardProvider;
        if (connectivityInfo != null) {
            i = connectivityInfo.hashCode();
        }
        return result2 + i;
    }
}
