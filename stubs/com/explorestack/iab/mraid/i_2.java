// Stand-in for the explorestack IAB SDK (not served here): the kinds of full-screen MRAID ad,
// under the obfuscated name the adapters use.
package com.explorestack.iab.mraid;

public enum i_2 {
    Static, Video, Rewarded
}
