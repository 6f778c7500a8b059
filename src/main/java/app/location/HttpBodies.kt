/*
 * Thin helpers for OkHttp media types and bodies, each delegating to OkHttpUtils. The two private
 * flags record, on first read, whether building a client or an empty request body succeeds without
 * throwing.
 */
package app.location

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

object HttpBodies {
    private val okHttpAvailable by lazy { runCatching { okhttp3.OkHttpClient() }.isSuccess }
    private val requestBodyAvailable by lazy { runCatching { emptyRequestBody() }.isSuccess }

    fun parseMediaType(value: String): MediaType? = OkHttpUtils.parseMediaType(value)

    /**
     * Built from empty content with no media type.
     */
    fun emptyRequestBody(): RequestBody = requestBody("", null)

    fun requestBody(content: String, mediaType: MediaType?): RequestBody =
        OkHttpUtils.createRequestBody(mediaType, content)

    fun extractBody(response: Response): ResponseBody = OkHttpUtils.extractBody(response)
}
