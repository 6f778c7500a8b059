/*
 * Picks the telephony manager and phone state controller that describe the active SIM, then wraps
 * them with host services in a TelephonyManagerWrapper. findActiveSim takes the first subscription
 * reported active, or else the provider's default manager. It then asks selectPreferredCell for
 * the controller whose own manager reports the same SIM and network values. createSimInfo is the
 * one place a wrapper is built, and both other methods call it. Each call creates a fresh
 * PhoneSession from the host's run parameters.
 */
package app.telemetry

import android.telephony.TelephonyManager

class SimInfoProvider(val deviceHost: TaskHost) {

    /**
     * Returns a wrapper for the active SIM. An isActive result of false or null both count as
     * inactive, so the loop ends with entry null when no subscription is active. If the host lists
     * no phone state controllers, either branch below throws.
     */
    fun findActiveSim(): TelephonyManagerWrapper {

        val wrapper = deviceHost.telephonyManagerProvider()

        // Find the first subscription reported as active
        val iterator = wrapper.telephonyManagersBySubscriptionId.entries.iterator()
        var entry: MutableMap.MutableEntry<Int, TelephonyManager>? = null
        while (true)
        {
            if (!iterator.hasNext())
            {
                entry = null
                break
            }
            entry = iterator.next()

            if (wrapper.subscriptionProvider.isActive(entry.key) != true)
            {
                continue
            }
            break
        }

        // Falls back to the provider's default manager when no subscription is active. The first
        // branch below runs only if that manager is also null.
        val activeManager = entry?.value ?: wrapper.telephonyManager

        return if (activeManager == null) {
            // Asks the host for a new provider instead of reusing wrapper, so the manager passed
            // here may itself be null. The wrapper is built around the first controller, with no
            // matching step.
            createSimInfo(deviceHost.telephonyManagerProvider().telephonyManager, deviceHost.phoneStateControllers().first(), deviceHost.sdkVersion())
        }
        else
        {
            createSimInfo(activeManager, selectPreferredCell(deviceHost.sdkVersion(), activeManager, deviceHost.phoneStateControllers()), deviceHost.sdkVersion())
        }

    }

    /**
     * Builds a wrapper from the given manager and controller, plus services read again from
     * deviceHost on every call. The manager may be null.
     */
    fun createSimInfo(manager: TelephonyManager?, controller: PhoneStateController, sdkVersion: Int): TelephonyManagerWrapper {
        val connectivityInfo = deviceHost.connectivityInfo()
        val networkState = deviceHost.networkState()
        val subscriptionProvider = deviceHost.subscriptionProvider()
        val connectivityProvider = deviceHost.connectivityProvider()
        val deviceInfo = deviceHost.deviceInfo()
        val runParams = deviceHost.runParams()
        val phoneSession = PhoneSession(controller, runParams.config, runParams.network, runParams.deviceInfo, runParams.statusReporter)
        val cellInfoCache = deviceHost.cellInfoCache()
        val runtimeConfig = deviceHost.configProvider().config().runtimeConfig
        val contentResolver = deviceHost.context().contentResolver
        val packageManager = deviceHost.context().packageManager
        val connectivityManager = deviceHost.connectivityManager()
        return TelephonyManagerWrapper(connectivityInfo, deviceInfo, manager, networkState, subscriptionProvider, controller, connectivityProvider, phoneSession, cellInfoCache, sdkVersion, runtimeConfig, contentResolver, packageManager, connectivityManager)
    }

    /**
     * Returns the first controller whose own telephony manager reports the same SIM state and the
     * same ten SIM and network values as manager. It compares through two wrappers built per
     * controller, and with a null manager no controller can match. Example: with controllers A and
     * B where only B's values all equal manager's, B is returned. With no match the first
     * controller is returned, and an empty list throws NoSuchElementException.
     */
    fun selectPreferredCell(sdkVersion: Int, manager: TelephonyManager?, list: List<PhoneStateController>): PhoneStateController {
        for (controller in list) {
            val managerInfo = createSimInfo(manager, controller, sdkVersion)
            val controllerInfo = createSimInfo(controller.telephonyManager, controller, sdkVersion)
            if ((manager != null) && managerInfo.simState() == controllerInfo.simState())
            {

                if ((managerInfo.telephonyManager?.simCountryIso != controllerInfo.telephonyManager?.simCountryIso) || (managerInfo.simOperator() != controllerInfo.simOperator()) || (managerInfo.simOperatorName() != controllerInfo.simOperatorName()) || (managerInfo.phoneType() != controllerInfo.phoneType()) || (managerInfo.networkType() != controllerInfo.networkType()) || (managerInfo.dataNetworkType() != controllerInfo.dataNetworkType()) || (managerInfo.networkOperator() != controllerInfo.networkOperator()) || (managerInfo.networkOperatorName() != controllerInfo.networkOperatorName()) || (managerInfo.simCarrierId() != controllerInfo.simCarrierId()) || (managerInfo.networkCountryIso() != controllerInfo.networkCountryIso()))
                {
                    continue
                }
                else
                {
                    return controller
                }
            }
            else
            {
                continue
            }
        }

        return list.first()
    }

}
