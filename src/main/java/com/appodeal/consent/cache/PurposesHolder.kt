/*
 * Builds the six ConsentData purposes once, on the first request.
 */
package com.appodeal.consent.cache

internal object PurposesHolder {
    private val purposesLazy = lazy {
        arrayOf(
            ConsentData.Purpose1,
            ConsentData.Purpose2,
            ConsentData.Purpose3,
            ConsentData.Purpose4,
            ConsentData.Purpose5,
            ConsentData.Purpose6
        )
    }

    /**
     * Every call returns the same array, so a caller's changes to it are seen by later callers.
     */
    fun getPurposes(): Array<ConsentData> = purposesLazy.value
}
