// Stand-in for the Bidon SDK (not served here): revenue paid for an impression.
package org.bidon.sdk.logs.analytic

class AdValue(val adRevenue: Double, val currency: String, val precision: String)
