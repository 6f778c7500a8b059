// Stand-in for the ad SDK's IAB adapter (not served here): its checks.
package com.appodeal.ads.adapters.iab.utils;

import android.text.TextUtils;

public final class IabUtils {

    private IabUtils() {
    }

    // A creative is there to load: not null and not only blanks.
    public static boolean isValid(String creative) {
        return !TextUtils.isEmpty(creative) && TextUtils.getTrimmedLength(creative) > 0;
    }
}
