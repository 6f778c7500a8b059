/*
 * Answers per-subscription SIM questions by looking up SubscriptionInfo through an optional
 * SubscriptionManager. Most per-id lookups go through getSubscriptionInfo, which returns null
 * without READ_PHONE_STATE permission, so callers get null rather than an exception. API-level
 * checks choose between platform calls and fallbacks: -1 for default ids below API 24, and null
 * for fields that need newer levels. The active data subscription id is read once at construction,
 * and the MCC/MNC JSON is built on first use and then cached.
 */
package app.telemetry

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import org.json.JSONArray

@SuppressLint("MissingPermission")
@TargetApi(22)
internal class SubscriptionInfoProvider(
    private val versionChecker: ConnectivityInfo,
    private val permissionChecker: NetworkStateSource,
    private val subscriptionManager: SubscriptionManager?
) : SimSubscriptionProvider {
    /**
     * Null means not yet computed. An empty string means it was computed but no MCC/MNC pair was
     * found.
     */
    private var mccMncJson: String? = null
    /**
     * Read once when the object is built and never refreshed. It is null below API 30.
     */
    private val activeDataSubscriptionId: Int? = queryActiveDataSubscriptionId()

    /**
     * Below API 24 the default is taken as -1, so the result is true only when the caller also
     * passes -1.
     */
    override fun isDefaultSmsSubscription(subscriptionId: Int) =
            (if (versionChecker.isApi24OrAbove()) SubscriptionManager.getDefaultSmsSubscriptionId() else NO_SUBSCRIPTION_ID) == subscriptionId

    override fun getActiveDataSubscriptionId() = activeDataSubscriptionId

    /**
     * Returns the concatenated MCC and MNC, for example 12345 from mcc 123 and mnc 45. It returns
     * null when there is no info or when the text equals the literal "null".
     */
    override fun getMccMncIfValid(subscriptionId: Int): String? {
        val subscriptionInfo = getSubscriptionInfo(subscriptionId)

        if (subscriptionInfo != null) {
            val mccMnc = formatMccMnc(subscriptionInfo)
            if (mccMnc != NULL) {
                return mccMnc
            }
        }

        return null
    }

    override fun getActiveSubscriptionIds(): List<Int> {
        val subscriptionIds = mutableListOf<Int>()

        if (permissionChecker.hasReadPhoneStatePermission()) {
            // Without permission, or when the manager or its list is null, the result is an empty
            // list rather than null.
            val subscriptionInfos = subscriptionManager?.activeSubscriptionInfoList ?: return listOf()

            for (subscription in subscriptionInfos) {
                subscriptionIds.add(subscription.subscriptionId)
            }
        }

        return subscriptionIds
    }

    override fun isDefaultSubscription(subscriptionId: Int) =
            (if (versionChecker.isApi24OrAbove()) SubscriptionManager.getDefaultSubscriptionId() else NO_SUBSCRIPTION_ID) == subscriptionId

    /**
     * Null means either that there is no subscription info or that the device is below API 28.
     */
    @SuppressLint("NewApi")
    override fun isEmbedded(subscriptionId: Int) = getSubscriptionInfo(subscriptionId)?.let { subscriptionInfo ->
        if (versionChecker.isApi28OrAbove()) {
            subscriptionInfo.isEmbedded
        } else {
            null
        }
    }

    @SuppressLint("NewApi")
    private fun getDefaultDataSubscriptionId() =
            if (versionChecker.isApi24OrAbove()) SubscriptionManager.getDefaultDataSubscriptionId() else NO_SUBSCRIPTION_ID

    override fun getDisplayName(subscriptionId: Int) = getSubscriptionInfo(subscriptionId)?.displayName?.toString()

    override fun getSubscriptionId(subscriptionId: Int) = getSubscriptionInfo(subscriptionId)?.subscriptionId

    /**
     * Below API 24 this compares the id against -1.
     */
    override fun isDefaultDataSubscription(subscriptionId: Int) = getDefaultDataSubscriptionId() == subscriptionId

    override fun getCarrierName(subscriptionId: Int) = getSubscriptionInfo(subscriptionId)?.carrierName?.toString()

    override fun getSimSlotIndex(subscriptionId: Int) = getSubscriptionInfo(subscriptionId)?.simSlotIndex

    /**
     * The card id is reported only on API 29 and above; lower levels give null even when info
     * exists.
     */
    override fun getCardId(subscriptionId: Int) = getSubscriptionInfo(subscriptionId)?.let {
        if (versionChecker.isApi29OrAbove()) {
            it.cardId
        } else {
            null
        }
    }

    /**
     * Permission is checked first, so SubscriptionManager is never queried without
     * READ_PHONE_STATE.
     */
    private fun getSubscriptionInfo(subscriptionId: Int): SubscriptionInfo? {
        if (!permissionChecker.hasReadPhoneStatePermission()) {
            return null
        }

        // No lookup when the requested id is the default data subscription and that one is Int.MAX_VALUE
        if (!versionChecker.isApi29OrAbove() || subscriptionId != getDefaultDataSubscriptionId() ||
                getDefaultDataSubscriptionId() != Int.MAX_VALUE) {
            try {
                return subscriptionManager?.getActiveSubscriptionInfo(subscriptionId)
            } catch (e: NoClassDefFoundError) {
                // Treated as no subscription info
            }

        }

        return null
    }

    override fun isDefaultVoiceSubscription(subscriptionId: Int) =
            (if (versionChecker.isApi24OrAbove()) SubscriptionManager.getDefaultVoiceSubscriptionId() else NO_SUBSCRIPTION_ID) == subscriptionId

    @SuppressLint("NewApi")
    private fun queryActiveDataSubscriptionId() = if (versionChecker.isApi30OrAbove()) {
        SubscriptionManager.getActiveDataSubscriptionId()
    } else {
        null
    }

    override fun getDataRoaming(subscriptionId: Int) = getSubscriptionInfo(subscriptionId)?.dataRoaming

    /**
     * Null, not 0, signals either missing permission or an absent manager.
     */
    override fun getActiveSubscriptionCount() = if (permissionChecker.hasReadPhoneStatePermission()) {
        subscriptionManager?.activeSubscriptionInfoCount
    } else {
        null
    }

    /**
     * The empty string is stored before the permission check, so later calls return the same value
     * even if permission is granted afterwards. For example, two SIMs 123/45 and 678/90 give
     * ["12345","67890"].
     */
    override fun getMccMncJson(): String? {
        if (mccMncJson != null) {
            return mccMncJson
        }

        mccMncJson = ""

        if (permissionChecker.hasReadPhoneStatePermission()) {
            val subscriptionInfos = subscriptionManager?.activeSubscriptionInfoList ?: return mccMncJson

            // formatMccMnc returns null only for null input, so every listed subscription
            // contributes one entry.
            val mccMncs = subscriptionInfos.mapNotNull { formatMccMnc(it) }

            if (mccMncs.isNotEmpty()) {
                mccMncJson = JSONArray(mccMncs).toString()
            }
        }

        return mccMncJson
    }

    private fun formatMccMnc(subscriptionInfo: SubscriptionInfo?): String? =
            subscriptionInfo?.let { subscription -> "${subscription.mcc}${subscription.mnc}" }

    override fun getMccMnc(subscriptionId: Int) = formatMccMnc(getSubscriptionInfo(subscriptionId))

    companion object {
        // Stands in for a default subscription id below API 24.
        private const val NO_SUBSCRIPTION_ID = -1
        // This is the literal text that getMccMncIfValid rejects.
        private const val NULL = "null"
    }
}
