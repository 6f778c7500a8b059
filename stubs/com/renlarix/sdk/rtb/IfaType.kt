// Stand-in for the MobileFuse SDK (not served here): kinds of advertising identifier.
package com.renlarix.sdk.rtb

enum class IfaType(val value: String) { ANDROID_ID("aaid") }
