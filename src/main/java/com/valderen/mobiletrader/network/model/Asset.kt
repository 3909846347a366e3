package com.valderen.mobiletrader.network.model

/**
 * A quoted asset as the asset lists and getAssetDetail send it. An id that is a number is a
 * finance asset (bid, ask and lc then arrive as integers scaled by 10^dgts); other ids are crypto
 * symbols. push is set by the client: true while the price comes from a live tick.
 */
class Asset {
    var id: String = ""
    var sid: Int = 0
    var name: String = ""
    var fname: String = ""
    var bid: Float = 0F
    var ask: Float = 0F
    var lc: Float = 0F
    var open: Float = 0F
    var chgv: Float = 0F
    var chpg: Float = 0F
    var mopen: Boolean = false
    var motf: String = ""
    var iwl: Boolean = false
    var scale: Int = 0
    var dgts: Int = 0
    var unit: String = ""
    var base: String = ""
    var asn: String = ""
    var settle: Settle? = null
    var minLot: Float = 0F
    var maxLot: Float = 0F
    var stepLot: Float = 0F
    var lvg: List<String> = listOf()
    var smry: Summary? = null
    var path: String = ""
    var fea: List<AssetClass>? = null
    var rast: List<Asset>? = null
    var push: Boolean = false
    var desc: String = ""

    class Settle {
        var currency: String = ""
    }

    /**
     * The day's open, close, high and low.
     */
    class Summary {
        var open: Float = 0F
        var close: Float = 0F
        var high: Float = 0F
        var low: Float = 0F
    }
}
