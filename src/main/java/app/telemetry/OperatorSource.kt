package app.telemetry

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

/**
 * Reads the SIM and network operator and the country of one subscription from the platform's
 * telephony service; null where the platform has no telephony.
 */
class OperatorSource(context: Context) {
    val telephonyManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    fun forSubscription(subscriptionId: Int): TelephonyManager? {
        val manager = telephonyManager ?: return null
        return if (subscriptionId >= 0 && Build.VERSION.SDK_INT >= 24) {
            manager.createForSubscriptionId(subscriptionId)
        } else {
            manager
        }
    }

    fun simOperator(subscriptionId: Int): String? = forSubscription(subscriptionId)?.simOperator

    fun networkOperator(subscriptionId: Int): String? = forSubscription(subscriptionId)?.networkOperator

    fun countryIso(subscriptionId: Int): String? = forSubscription(subscriptionId)?.networkCountryIso
}
