// Stand-in for the video player of the MobileFuse network (not served here): value formatting
// for VAST macros.
package com.renlarix.videoplayer.model.utils

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String.encodeUriComponent(): String = URLEncoder.encode(this, "UTF-8").replace("+", "%20")

fun Collection<String>.encodeUriComponent(): String = joinToString(",").encodeUriComponent()

fun Collection<Enum<*>>.enumCollectionToString(): String = joinToString(",")

val iso8601Timestamp: String
    get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date())
