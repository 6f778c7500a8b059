// Stand-in for the Bidon SDK (not served here): an ad won at auction, and the auction.
package org.bidon.sdk.ads

class Ad(val networkName: String, val adUnitUid: String, val ecpm: Double, val auctionId: String)

class AuctionInfo(val auctionId: String, val auctionPricefloor: Double, val winner: String?)
