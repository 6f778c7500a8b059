/*
 * Fetches consent data through the use case and prepares a fresh cached form file for it. It then
 * hands both the data and the file to FileLoader and turns the loaded result into
 * ConsentInformation. The CMP type chosen by the loader decides whether UMP consent is requested
 * or the parsed consent is returned directly.
 */
package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.PrivacyPreferences
import com.appodeal.consent.logger.ConsentLogger
import com.appodeal.consent.parameters.getContext
import com.appodeal.consent.ump.UmpConsentRequest
import java.io.File

internal class LoadConsentInfoContinuation(
    private val useCase: LoadConsentInfoUseCase,
    private val parameters: ConsentUpdateRequestParameters,
    private val privacyPreferences: PrivacyPreferences,
) {
    suspend operator fun invoke(): Result<ConsentInformation> {
        val response = useCase.requestConsentInfo(parameters, privacyPreferences).bytes
        val context = getContext(parameters)
        // The form path is cacheDir/stack_consent_dir/form.html.
        val htmlForm = File(context.cacheDir, "stack_consent_dir")
        val htmlFormFile = File(htmlForm, "form.html")

        // An old form file is deleted so no stale copy remains; if there is no file, the directory
        // is created so the loader has a parent folder to write into.
        if (htmlFormFile.exists()) {
            htmlFormFile.delete()
        } else {
            htmlForm.mkdirs()
        }

        // A failure from the loader is passed on unchanged as the returned failure.
        return FileLoader(
            mapOf("Content-Type" to listOf("application/json; charset=UTF-8")),
            emptyList()
        ).load(response, htmlFormFile)
            .fold(
                onSuccess = { result ->
                    ConsentLogger.log("[FileLoader] - response: $result", null)
                    when (result.type) {
                        // For UMP, the loaded consent is ignored and a new UMP request built from
                        // the same parameters is wrapped instead.
                        CmpType.Ump -> Result.success(ConsentInformation.Ump(UmpConsentRequest().load(parameters)))
                        CmpType.None -> {
                            ConsentLogger.log("[FileLoader] - saved: ${htmlFormFile.absolutePath}", null)
                            // With no external CMP, the consent from the loader is returned as
                            // Internal information.
                            Result.success(ConsentInformation.Internal(result.consent))
                        }
                    }
                },
                onFailure = { exception -> Result.failure(exception) }
            )
    }
}
