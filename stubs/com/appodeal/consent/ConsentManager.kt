// Stand-in for the ad SDK's consent manager (not served here). It asks the consent server (the
// setting consentUrl: a loopback server in a run or test) through the SDK's consent pieces
// whether consent applies, shows a plain consent form, keeps the answer where those pieces read
// it, and revokes it through them.
package com.appodeal.consent

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import com.appodeal.consent.cache.ConsentData
import com.appodeal.consent.cache.PrivacyPreferences
import com.appodeal.consent.networking.LoadConsentInfoContinuation
import com.appodeal.consent.networking.LoadConsentInfoUseCase
import com.appodeal.consent.revoke.RevokeConsentUseCase
import com.google.android.ump.ConsentInformation.NOT_REQUIRED
import com.google.android.ump.ConsentInformation.OBTAINED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object ConsentManager {

    enum class ConsentStatus { Unknown, Required, NotRequired, Obtained }

    @JvmStatic
    var consentUrl: String? = System.getProperty("appodeal.consent_url")

    @JvmStatic
    var appKey: String = ""

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main = Handler(Looper.getMainLooper())
    private var privacyPreferences = PrivacyPreferences()

    @Volatile
    private var information: ConsentInformation? = null

    @Volatile
    private var status = ConsentStatus.Unknown

    @Volatile
    private var consentGiven = false

    @JvmStatic
    fun getStatus(): ConsentStatus = status

    @JvmStatic
    fun hasConsent(): Boolean = consentGiven

    @JvmStatic
    fun requestConsentInfoUpdate(context: Context, onUpdated: Runnable) {
        val url = consentUrl
        if (url == null) {
            main.post(onUpdated)
            return
        }
        val parameters = ConsentUpdateRequestParameters(context.applicationContext, appKey, url)
        scope.launch {
            runCatching { LoadConsentInfoContinuation(LoadConsentInfoUseCase(), parameters, privacyPreferences)() }
                .mapCatching { it.getOrThrow() }
                .onSuccess { info ->
                    information = info
                    val stored = privacyPreferences.getConsent(ConsentData.Purpose6)?.let { JSONObject(it.toString()) }
                    consentGiven = stored?.optBoolean("consent") == true
                    status = when (info) {
                        is ConsentInformation.Ump -> when (info.information.consentStatus) {
                            NOT_REQUIRED -> ConsentStatus.NotRequired
                            OBTAINED -> ConsentStatus.Obtained
                            else -> ConsentStatus.Required
                        }

                        is ConsentInformation.Internal -> when {
                            !info.consent.optBoolean("required") -> ConsentStatus.NotRequired
                            stored != null -> ConsentStatus.Obtained
                            else -> ConsentStatus.Required
                        }
                    }
                }
            main.post(onUpdated)
        }
    }

    @JvmStatic
    fun showConsentForm(activity: Activity, onDismissed: Runnable) {
        AlertDialog.Builder(activity)
            .setMessage("We and our partners use your data to show personalised ads.")
            .setPositiveButton("Consent") { _, _ -> answer(activity, true) }
            .setNegativeButton("Do not consent") { _, _ -> answer(activity, false) }
            .setOnDismissListener { onDismissed.run() }
            .show()
    }

    // The answer is kept as the consent pieces read it: the SDK's own record and the IAB keys.
    private fun answer(context: Context, consent: Boolean) {
        context.getSharedPreferences("stack_consent_file", Context.MODE_PRIVATE).edit()
            .putString(ConsentData.Purpose6.consentString, JSONObject().put("consent", consent).put("ts", System.currentTimeMillis()).toString())
            .commit()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_PurposeConsents", if (consent) "1111111111" else "0000000000")
            .commit()
        (information as? ConsentInformation.Ump)?.information?.onFormAnswered()
        consentGiven = consent
        status = ConsentStatus.Obtained
    }

    @JvmStatic
    fun revoke(context: Context, onDone: Runnable) {
        val info = information
        if (info == null) {
            main.post(onDone)
            return
        }
        scope.launch {
            RevokeConsentUseCase().revokeConsent(context.applicationContext, info, privacyPreferences).onSuccess {
                consentGiven = false
                if (status == ConsentStatus.Obtained) status = ConsentStatus.Required
            }
            main.post(onDone)
        }
    }
}
