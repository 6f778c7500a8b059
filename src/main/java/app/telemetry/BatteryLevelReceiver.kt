/*
 * Listens for the system battery-low and battery-okay broadcasts and fires the battery trigger
 * from the service locator on either one; any other action is ignored.
 */
package app.telemetry

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class BatteryLevelReceiver : ReceiverBase(), IntentReceiver {

    override fun getIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_LOW)
            addAction(Intent.ACTION_BATTERY_OKAY)
        }
    }

    override fun handleIntent(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY -> {
                serviceLocator.batteryTrigger().notifyTriggered()
            }
        }
    }
}
