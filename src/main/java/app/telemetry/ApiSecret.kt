package app.telemetry

/**
 * The SDK's client credentials and its endpoints, as SecretsInitialiser reads them from the
 * stored secrets (the "client" and "endpoints" sections, or the eight '&'-separated parts).
 */
data class ApiSecret(
    val hmac: String,
    val clientId: String,
    val clientSecret: String,
    val code: String,
    val sentryUrl: String,
    val tutelaApiKey: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
