package app.telemetry

import javax.crypto.IllegalBlockSizeException

import org.json.JSONObject

class SecretsInitialiser(
    private val decryptor: AesStringCipher,
    private val codec: SecretsCodec,
    switchName: String
) {
    /**
     * Pairs the secrets string to keep, either the input or its re-encoding, with the parsed
     * secret, which stays null when decryption fails or yields nothing.
     */
    class InitialisedSecretsResult(
        val encryptedApiSecrets: String?,
        val apiSecret: ApiSecret?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is InitialisedSecretsResult) {
                return false
            }
            val _this = this
            if (_this.encryptedApiSecrets != other.encryptedApiSecrets) {
                return false
            }
            if (_this.apiSecret != other.apiSecret) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            val _this = this
            return (_this.encryptedApiSecrets?.hashCode() ?: 0) * 31 + (_this.apiSecret?.hashCode() ?: 0)
        }

        override fun toString(): String {
            val _this = this
            return "InitialisedSecretsResult(encryptedApiSecrets=${_this.encryptedApiSecrets}, apiSecret=${_this.apiSecret})"
        }
    }

    lateinit var crashReporter: AdaptiveSettings
    fun initialiseSecrets(encryptedSecrets: String): InitialisedSecretsResult {
        var decryptedPayload = ""
        var apiSecret: ApiSecret? = null
        // The part count picks the path: "a&b&c&d&e&f&g&h" gives 8 and goes to the codec, while a
        // string with no '&' gives 1 and is decrypted.
        val encodedComponents = encryptedSecrets.split("&").size
        val hasEncodedSecrets = encodedComponents == 8
        if (hasEncodedSecrets) {
            // Eight '&'-separated parts are decoded directly by the codec
            apiSecret = codec.decode(encryptedSecrets)
        } else {
            try {
                // Otherwise the secrets are an encrypted JSON payload
                decryptedPayload = decryptor.decryptString(encryptedSecrets)
            } catch (error: IllegalArgumentException) {
                error.localizedMessage
                // This line reads the lateinit crashReporter, so it throws
                // UninitializedPropertyAccessException if that was never set. Block-size failures
                // are not reported, and both failures leave the payload empty.
                crashReporter.reportError()
            } catch (error: IllegalBlockSizeException) {
                error.localizedMessage
            }
            // An empty payload skips parsing and leaves apiSecret null. Missing required keys make
            // getString throw JSONException, while tutelaApiKey is read with optString.
            if (decryptedPayload.isNotEmpty()) {
                val secretJson = JSONObject(decryptedPayload)
                val client = secretJson.getJSONObject("client")
                val endpoints = secretJson.getJSONObject("endpoints")
                apiSecret = ApiSecret(
                    client.getString("hmac"),
                    client.getString("id"),
                    client.getString("secret"),
                    client.getString("code"),
                    client.getString("sentryUrl"),
                    client.optString("tutelaApiKey"),
                    endpoints.getString("api"),
                    endpoints.getString("data")
                )
            }
        }

        apiSecret.toString()
        // Decoded secrets whose data endpoint lacks the expected prefix get their fields reordered and re-encoded
        if (hasEncodedSecrets && apiSecret != null && !apiSecret!!.dataEndpoint.startsWith("https://data-api")) {
            // The stored apiEndpoint moves into sentryUrl, dataEndpoint into apiEndpoint and
            // sentryUrl into dataEndpoint, and the other fields are copied.
            apiSecret = ApiSecret(
                hmac = apiSecret!!.hmac,
                clientId = apiSecret!!.clientId,
                clientSecret = apiSecret!!.clientSecret,
                code = apiSecret!!.code,
                sentryUrl = apiSecret!!.apiEndpoint,
                tutelaApiKey = apiSecret!!.tutelaApiKey,
                apiEndpoint = apiSecret!!.dataEndpoint,
                dataEndpoint = apiSecret!!.sentryUrl
            )
            apiSecret.toString()
            val encryptedApiSecret = codec.encode(apiSecret!!)
            return InitialisedSecretsResult(
                encryptedApiSecrets = encryptedApiSecret,
                apiSecret = apiSecret
            )
        }
        // The input string is returned unchanged for decrypted JSON secrets and for decoded
        // secrets that already carry the expected prefix.
        return InitialisedSecretsResult(
            encryptedApiSecrets = encryptedSecrets,
            apiSecret = apiSecret
        )
    }
}
