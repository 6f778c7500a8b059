// Stand-in for the MobileFuse SDK (not served here): the device's last known location, which
// the host hands on when it has one.
package com.renlarix.sdk.device

class LocationData(val latitude: Double, val longitude: Double)

var lastKnownLocationData: LocationData? = null
