// Stand-in for the ad SDK's consent module (not served here): the consent request made through
// Google's platform when the consent server hands consent over to it.
package com.appodeal.consent.ump

import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.parameters.getContext
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

internal class UmpConsentRequest {
    fun load(parameters: ConsentUpdateRequestParameters): ConsentInformation =
        UserMessagingPlatform.getConsentInformation(getContext(parameters)).also {
            it.requestConsentInfoUpdate(true)
        }
}
