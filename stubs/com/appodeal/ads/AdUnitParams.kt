// Stand-in for the ad SDK (not served here): a network's settings for one ad unit.
package com.appodeal.ads

interface AdUnitParams
