/*
 * Maps each active subscription id to a TelephonyManager created for that subscription. The map is
 * cached and rebuilt only when the set of active ids changes. When permission is missing, or when
 * no per-subscription manager could be created, the map falls back to the base manager under
 * defaultSubscriptionId. A null base manager yields an empty map, which is also cached.
 */
package app.telemetry

import android.annotation.SuppressLint
import android.telephony.TelephonyManager

internal class TelephonyManagerRegistry(
    private val telephonyManager: TelephonyManager?,
    private val subscriptionProvider: SimSubscriptionProvider,
    private val permissionChecker: NetworkStateSource,
    private val versionChecker: ConnectivityInfo,
    private val defaultSubscriptionId: Int,
    private val telephonyListener: TelephonyListener
) {
    private var cachedTelephonyManagers: HashMap<Int, TelephonyManager>? = null
    private var lastSubscriptionIds: List<Int> = emptyList()

    /**
     * Returns null below API 30; otherwise it asks the provider whether this manager's
     * subscription is the default data one.
     */
    @SuppressLint("NewApi")
    fun isDataSubscriptionDefault(manager: TelephonyManager): Boolean? {
        return if (versionChecker.isApi30OrAbove()) {
            subscriptionProvider.isDefaultDataSubscription(manager.subscriptionId)
        } else {
            null
        }
    }

    fun getTelephonyManagersBySubscriptionId(): Map<Int, TelephonyManager> {
        val subscriptionIds = subscriptionProvider.getActiveSubscriptionIds()
        // Order is ignored: a previous [1, 2] matches a current [2, 1] and returns the cached map.
        if (cachedTelephonyManagers != null &&
                lastSubscriptionIds.size == subscriptionIds.size &&
                lastSubscriptionIds.containsAll(subscriptionIds)) {
            return cachedTelephonyManagers!!
        }

        val telephonyManagers = HashMap<Int, TelephonyManager>()

        if (telephonyManager != null) {
            // Without permission only the base manager is stored, and lastSubscriptionIds keeps
            // its previous value.
            if (!permissionChecker.hasReadPhoneStatePermission()) {
                telephonyManagers[defaultSubscriptionId] = telephonyManager
            } else {
                var telephonyManagerToAdd: TelephonyManager?

                subscriptionIds.forEach { id ->
                    telephonyManagerToAdd = if (versionChecker.isApi24OrAbove() && telephonyManager != null) {
                        // createForSubscriptionId needs API 24. On lower levels nothing is added,
                        // and the empty-map fallback below applies.
                        telephonyManager.createForSubscriptionId(id)
                    } else {
                        null
                    }

                    telephonyManagerToAdd?.let { telephonyManagers[id] = it }
                }

                lastSubscriptionIds = subscriptionIds

                // This ensures that, with permission and a base manager, the map is never empty.
                if (telephonyManagers.isEmpty()) {
                    telephonyManagers[defaultSubscriptionId] = telephonyManager
                }
            }
        }

        cachedTelephonyManagers = telephonyManagers

        return telephonyManagers
    }
}
