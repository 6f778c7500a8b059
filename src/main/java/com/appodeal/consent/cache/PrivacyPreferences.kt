/*
 * Reads and clears consent data held in two SharedPreferences stores, a private consent file and
 * the app's default preferences, always on Dispatchers.IO. initIfNeed must finish before any other
 * method is called, since the others use the lateinit stores.
 */
package com.appodeal.consent.cache

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.appodeal.ads.ext.jsonObject
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

internal class PrivacyPreferences {
    private lateinit var stackPreferences: SharedPreferences
    private lateinit var iabPreferences: SharedPreferences

    val initialized = AtomicBoolean(false)

    suspend fun initIfNeed(context: Context) = withContext(Dispatchers.IO) {
        // getAndSet lets only the first caller open the stores, and a concurrent second caller may
        // return before they are assigned.
        if (!initialized.getAndSet(true)) {
            ConsentLogger.log("[PrivacyPreferences] - init")
            stackPreferences = context.getSharedPreferences("stack_consent_file", Context.MODE_PRIVATE)
            iabPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        }
    }

    suspend fun getConsent(iabData: ConsentData): Any? = withContext(Dispatchers.IO) {
        stackPreferences.loadConsent(iabData, iabPreferences)
    }

    suspend fun getIabConsentJson(iabData: ConsentData): JSONObject? = withContext(Dispatchers.IO) {
        ConsentLogger.log("[PrivacyPreferences] - getIabConsent: ${iabData.consentString}")
        // Without a key prefix there is nothing to match, so the result is null.
        val keyPrefix = iabData.keyPrefix ?: return@withContext null
        // An object with no matching keys becomes null through takeIf.
        jsonObject {
            // Keys match when they contain the prefix anywhere, not only at the start.
            iabPreferences.all.filterKeys { key -> key.contains(keyPrefix) }.forEach { (key, value) ->
                hasValue(key, value)
            }
        }.takeIf { it.length() > 0 }
    }

    suspend fun clearPurpose(iabData: ConsentData) = withContext(Dispatchers.IO) {
        stackPreferences.clearConsent(iabData, iabPreferences)
    }

}
