// Stand-in for the ad SDK's consent module (not served here): reading request parameters.
package com.appodeal.consent.parameters

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters

internal fun getContext(parameters: ConsentUpdateRequestParameters): Context = parameters.context
