// Stand-in for the ad SDK's consent module (not served here): reads the consent server's answer
// and downloads the consent form it names into the given file.
package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal class FileLoaderResult(val type: CmpType, val consent: JSONObject) {
    override fun toString() = "FileLoaderResult(type=$type, consent=$consent)"
}

internal class FileLoader(
    private val headers: Map<String, List<String>>,
    private val fallbackFormUrls: List<String>,
) {
    suspend fun load(response: ByteArray, file: File): Result<FileLoaderResult> = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject(String(response))
            val type = if (json.optString("cmp") == "ump") CmpType.Ump else CmpType.None
            if (type == CmpType.None) {
                val urls = listOfNotNull(json.optString("form_url").takeIf { it.isNotEmpty() }) + fallbackFormUrls
                check(urls.any { download(it, file) }) { "no consent form could be loaded" }
            }
            FileLoaderResult(type, json.optJSONObject("consent") ?: JSONObject())
        }
    }

    private fun download(url: String, file: File): Boolean = runCatching {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            headers.forEach { (name, values) -> values.forEach { connection.addRequestProperty(name, it) } }
            if (connection.responseCode != 200) return@runCatching false
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } finally {
            connection.disconnect()
        }
    }.getOrDefault(false)
}
