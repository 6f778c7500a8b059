/*
 * Revokes stored consent according to where it came from. UMP consent is cleared by resetting the
 * Google consent information. Internal consent is cleared on the IO dispatcher: the preferences
 * are set up, marked uninitialized, and every purpose listed by PurposesHolder is removed. Any
 * exception thrown during this is returned as a failed Result.
 */
package com.appodeal.consent.revoke

import android.content.Context
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.cache.PrivacyPreferences
import com.appodeal.consent.cache.PurposesHolder
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RevokeConsentUseCase {

    suspend fun revokeConsent(
        context: Context,
        information: ConsentInformation,
        privacyPreferences: PrivacyPreferences,
    ): Result<Unit> {
        return runCatching {
            when (information) {
                is ConsentInformation.Ump -> {
                    UserMessagingPlatform.getConsentInformation(context).reset()
                }

                is ConsentInformation.Internal -> {
                    val ioDispatcher = Dispatchers.IO
                    withContext(ioDispatcher) {
                        // Preferences are initialized first, so the flag reset and purpose removal
                        // act on loaded storage.
                        privacyPreferences.initIfNeed(context.applicationContext)
                        withContext(ioDispatcher) { privacyPreferences.initialized.set(false) }
                        PurposesHolder.getPurposes()
                            .forEach { data -> withContext(ioDispatcher) { privacyPreferences.clearPurpose(data) } }
                    }
                }
            }
        }
    }
}
