// Stand-in for the ad SDK's consent module (not served here): what a consent request found out,
// from Google's platform or from the SDK's own consent server.
package com.appodeal.consent

import org.json.JSONObject

sealed class ConsentInformation {
    class Ump(val information: com.google.android.ump.ConsentInformation) : ConsentInformation()
    class Internal(val consent: JSONObject) : ConsentInformation()
}

enum class CmpType { Ump, None }

class ConsentUpdateRequestParameters(
    internal val context: android.content.Context,
    val appKey: String,
    val consentUrl: String,
)
