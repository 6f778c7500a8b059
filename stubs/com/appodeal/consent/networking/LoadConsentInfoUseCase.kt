// Stand-in for the ad SDK's consent module (not served here): asks the consent server (a setting,
// a loopback server in a run or test) whether consent applies, sending the consent kept so far.
package com.appodeal.consent.networking

import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentData
import com.appodeal.consent.cache.PrivacyPreferences
import com.appodeal.consent.parameters.getContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal class ConsentResponse(val bytes: ByteArray)

internal class LoadConsentInfoUseCase {
    suspend fun requestConsentInfo(
        parameters: ConsentUpdateRequestParameters,
        privacyPreferences: PrivacyPreferences,
    ): ConsentResponse {
        val context = getContext(parameters)
        privacyPreferences.initIfNeed(context.applicationContext)
        val body = JSONObject()
            .put("app_key", parameters.appKey)
            .put("package", context.packageName)
            .put("consent", privacyPreferences.getConsent(ConsentData.Purpose6))
            .put("iab", privacyPreferences.getIabConsentJson(ConsentData.Purpose1))
        return withContext(Dispatchers.IO) {
            val connection = URL(parameters.consentUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                check(connection.responseCode == 200) { "consent server answered ${connection.responseCode}" }
                ConsentResponse(connection.inputStream.use { it.readBytes() })
            } finally {
                connection.disconnect()
            }
        }
    }
}
