// Stand-in for the ad SDK (not served here): why an ad did not load.
package com.appodeal.ads.networking

enum class LoadingError {
    NoFill, InternalError, TimeoutError, ConnectionError, RequestError, IncorrectAdunit, IncorrectCreative,
    InvalidAssets, AdTypeNotSupportedInAdapter, ShowFailed
}
