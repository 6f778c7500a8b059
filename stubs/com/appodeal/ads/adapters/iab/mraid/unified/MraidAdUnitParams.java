// Stand-in for the ad SDK's IAB adapter (not served here): an MRAID ad unit's settings.
package com.appodeal.ads.adapters.iab.mraid.unified;

import com.appodeal.ads.AdUnitParams;

public final class MraidAdUnitParams implements AdUnitParams {

    public final String creative;
    public final String markup;
    public final String placementType;
    public final boolean fullLoad;
    public final boolean isTag;
    public final int skipTime;
    public final int closeTime;
    public final int height;

    public MraidAdUnitParams(String creative, String markup, String placementType, boolean fullLoad, boolean isTag, int skipTime, int closeTime, int height) {
        this.creative = creative;
        this.markup = markup;
        this.placementType = placementType;
        this.fullLoad = fullLoad;
        this.isTag = isTag;
        this.skipTime = skipTime;
        this.closeTime = closeTime;
        this.height = height;
    }

    public MraidAdUnitParams withCreative(String creative) {
        return new MraidAdUnitParams(creative, markup, placementType, fullLoad, isTag, skipTime, closeTime, height);
    }
}
