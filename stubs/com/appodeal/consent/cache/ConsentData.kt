// Stand-in for the ad SDK's consent module (not served here): the kinds of consent data kept on
// the device, each under its IAB key (and key prefix) in the default preferences, or in the
// SDK's own consent file.
package com.appodeal.consent.cache

import android.content.SharedPreferences

internal sealed class ConsentData(val consentString: String, val keyPrefix: String?) {
    object Purpose1 : ConsentData("IABTCF_TCString", "IABTCF_")
    object Purpose2 : ConsentData("IABConsent_ConsentString", "IABConsent_")
    object Purpose3 : ConsentData("IABUSPrivacy_String", "IABUSPrivacy_")
    object Purpose4 : ConsentData("IABGPP_HDR_GppString", "IABGPP_")
    object Purpose5 : ConsentData("IABTCF_AddtlConsent", null)
    object Purpose6 : ConsentData("stack_consent", null)
}

internal fun SharedPreferences.loadConsent(data: ConsentData, iabPreferences: SharedPreferences): Any? =
    all[data.consentString] ?: iabPreferences.all[data.consentString]

internal fun SharedPreferences.clearConsent(data: ConsentData, iabPreferences: SharedPreferences) {
    edit().remove(data.consentString).commit()
    val iabEditor = iabPreferences.edit().remove(data.consentString)
    data.keyPrefix?.let { prefix -> iabPreferences.all.keys.filter { it.startsWith(prefix) }.forEach { iabEditor.remove(it) } }
    iabEditor.commit()
}
