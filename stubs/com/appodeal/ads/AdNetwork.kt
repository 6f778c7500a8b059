// Stand-in for the ad SDK (not served here): an ad network it mediates.
package com.appodeal.ads

class AdNetwork(val name: String?)
