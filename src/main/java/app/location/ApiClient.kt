/*
 * Implements GtApi as signed JSON calls over OkHttp. Each endpoint method picks a method, path,
 * payload, headers, query and DNS preference and passes them to executeSigned. executeSigned signs
 * the call with ApiRequestCrypto, adds the auth headers and builds the Request. execute runs it
 * synchronously on a client built from one lazily created shared builder. On a 2xx reply the
 * signed response is verified before being wrapped in an ApiResult, and errors or non-2xx replies
 * become ApiFailure.
 */
package app.location

import app.location.ApiResult.ApiFailure
import app.location.ApiResult.ApiSuccess
import app.location.ParseResult.ParseFailure
import app.location.ParseResult.ParseSuccess
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

open class ApiClient(
    private val config: ApiConfig,
    private val signer: Base64Coder = AndroidBase64Coder.instance,
    private val clientCustomizer: (OkHttpClient.Builder) -> OkHttpClient.Builder = { it },
    private val timeoutMillis: Long = 12000L
) : GtApi {
    // The empty JSON object is signed, but because this is a GET it is never sent as a body; the
    // extra header is merged after x-sdk-version.
    override suspend fun fetchSettings(): ApiResult {
        return executeSigned(
            method = "GET",
            path = "anon/gt-settings",
            payload = JsonObject().toString(),
            headers = defaultHeaders("x-settings-version" to "2"),
            dns = null,
            query = emptyMap()
        )
    }

    override suspend fun fetchPostalCodes(geohash: String): ApiResult {
        return executeSigned(
            method = "GET",
            path = "anon/gt-postalcodes",
            payload = JsonObject().toString(),
            headers = defaultHeaders(),
            dns = null,
            query = mapOf("geohash" to geohash)
        )
    }

    // This is the only POST, so it is the only call whose serialized request travels as a body,
    // and the only one that passes a DNS preference.
    override suspend fun submitGt(request: GtRequest, dns: DnsPreference?): ApiResult {
        return executeSigned(
            method = "POST",
            path = "anon/gt",
            payload = LocationJson.toJson(request).toString(),
            headers = defaultHeaders(),
            dns = dns,
            query = emptyMap()
        )
    }

    private val mutex = Mutex()

    // Built once, on first use, with the customizer applied after the 60-second defaults so it can
    // override them; every call builds its own client from this shared builder.
    private val builderLazy =
        lazy {
            val base = OkHttpClient.Builder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)

            clientCustomizer(base)
        }

    private fun clientBuilder(): OkHttpClient.Builder = builderLazy.value

    fun defaultHeaders(vararg extras: Pair<String, String>): Map<String, String> {
        // On a key clash, entries in extras override the SDK version header, because the right
        // side of + wins; defaultHeaders("x-settings-version" to "2") yields two headers.
        return mapOf("x-sdk-version" to "2.0.1") + extras
    }

    fun buildUrl(path: String, query: Map<String, String>): HttpUrl {
        val url = HttpUrl.Builder().scheme(config.scheme()).host(config.host()).port(config.port()).addPathSegments(path)
        for ((key, value) in query) {
            url.addQueryParameter(key, value)
        }
        return url.build()
    }

    fun applyDns(builder: OkHttpClient.Builder, dns: DnsPreference?): OkHttpClient.Builder {
        // Building a client and calling newBuilder works on a copy, so the DNS override never
        // leaks into the shared builder used by calls without a preference.
        return if (dns != null) builder.build().newBuilder().dns(SortedDns(dns)) else builder
    }

    fun buildRequest(
        path: String,
        payload: String,
        contentType: String,
        headers: Map<String, String>,
        method: String,
        query: Map<String, String>
    ): Request {
        val builder = Request.Builder()
            .addHeader("x-api-key", config.apiKey())
            .url(buildUrl(path, query).toString())

        // Only POST carries a body; other methods send the content type as a header
        if (method == "POST") {
            builder.post(HttpBodies.requestBody(payload, HttpBodies.parseMediaType(contentType)))
        } else {
            builder.get().addHeader("content-type", contentType)
        }

        // addHeader appends, so a key already set above appears twice instead of being replaced.
        for ((key, value) in headers) {
            builder.addHeader(key, value)
        }
        return builder.build()
    }

    open fun executeSigned(
        method: String,
        path: String,
        payload: String,
        headers: Map<String, String>,
        dns: DnsPreference?,
        query: Map<String, String>
    ): ApiResult {
        // Sign the request with the decoded secret and attach the auth headers
        val authData = ApiRequestCrypto.buildRequest(
            method,
            path,
            payload,
            "application/json",
            signer,
            signer.decode(config.encodedSecret(), 2),
            System.currentTimeMillis()
        )

        // Despite the name these are request headers; the two auth entries replace any caller
        // header with the same key.
        val responseHeaders = headers + mapOf(
            Pair("de-authorization", "DEApiV1Auth " + authData.keyId() + ":" + authData.signature()),
            Pair("de-timestamp", authData.timestamp().toString())
        )

        // The content type sent is the one returned in authData, not the literal given to the
        // signer.
        return execute(buildRequest(path, payload, authData.contentType(), responseHeaders, method, query), dns) { response ->
            if (response.isSuccessful) {
                val body = HttpBodies.extractBody(response)
                // The body is read once here and checked against the request's auth data and the
                // response headers, using a fresh clock reading and timeoutMillis.
                val parsed = ApiRequestCrypto.verifyResponse(
                    authData,
                    body?.string(),
                    response.headers.toMap(),
                    signer,
                    System.currentTimeMillis(),
                    timeoutMillis
                )
                when (parsed) {
                    is ParseFailure -> ApiFailure(parsed.exception)
                    is ParseSuccess -> ApiSuccess(parsed.value)
                }
            } else {
                // Non-2xx replies are not verified, and the failure message is only the response's
                // string form.
                ApiFailure(Throwable(response.toString()))
            }
        }
    }

    open fun execute(request: Request, dns: DnsPreference?, parser: (Response) -> ApiResult): ApiResult {
        // Any failure while calling or parsing becomes an ApiFailure
        return runCatching {
            val dispatcher = applyDns(clientBuilder(), dns)
            val response = dispatcher.build().newCall(request).execute()
            response.use { parser(it) }
        }.getOrElse { ApiFailure(it) }
    }
}
