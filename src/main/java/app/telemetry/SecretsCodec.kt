package app.telemetry

/**
 * The stored form of an ApiSecret: its eight fields joined by '&', in the order ApiSecret names
 * them. A string of another shape decodes to null.
 */
class SecretsCodec {
    fun decode(encoded: String): ApiSecret? {
        val parts = encoded.split("&")
        if (parts.size != 8) {
            return null
        }
        return ApiSecret(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7])
    }

    fun encode(secret: ApiSecret): String {
        return listOf(
            secret.hmac, secret.clientId, secret.clientSecret, secret.code,
            secret.sentryUrl, secret.tutelaApiKey, secret.apiEndpoint, secret.dataEndpoint
        ).joinToString("&")
    }
}
