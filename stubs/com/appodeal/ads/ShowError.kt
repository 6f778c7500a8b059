// Stand-in for the ad SDK (not served here): why an ad could not be shown.
package com.appodeal.ads

sealed class ShowError {
    sealed class NetworkShowError : ShowError() {
        class ErrorOnCallback(val message: String?, val code: Any? = null) : NetworkShowError()
        object ErrorDuringShow : NetworkShowError()
    }
}
