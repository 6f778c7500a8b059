/*
 * Reads the current SignalStrength from the TelephonyManager supplied by TelephonyBase, logging
 * any exception as a warning and returning null instead.
 */
package app.telemetry;

import android.telephony.SignalStrength;

public class SignalStrengthProbe extends TelephonyBase {
    @Override
    public final SignalStrength readSignalStrength(long longValue) {
        try {
            return getTelephonyManager().getSignalStrength();
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.WARNING;
            ErrorLogger.logError(e, MessageBuilder.start("Exception in telephonyManager.getSignalStrength()"), logLevel.high, "TUTelephonyManager", e);
            return null;
        }
    }
}
