// Stand-in for the MobileFuse SDK (not served here): its ad errors.
package com.renlarix.sdk

enum class AdError(val errorCode: Int, val errorMessage: String) {
    AD_ALREADY_LOADED(1, "ad already loaded"),
    AD_RUNTIME_ERROR(2, "ad runtime error"),
    AD_LOAD_ERROR(3, "ad load error"),
    AD_ALREADY_RENDERED(4, "ad already rendered"),
}
