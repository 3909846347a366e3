/*
 * Holds one contract position as a mutable record whose amounts are Strings; only currentPrice
 * (Float), isReverse (Boolean) and scale (Int) are typed otherwise, defaulting to 0f, false and 0.
 */
package com.valderen.mobiletrader.network.model

class ContractPosition {
    var avgPrice: String = ""
    var available: String = ""
    var coinAvailable: String = ""
    var currentPrice: Float = 0f
    var exchangeId: String = ""
    var indices: String = ""
    /**
     * isLong is a String, not a Boolean, so callers compare its text rather than test it.
     */
    var isLong: String = ""
    var leverage: String = ""
    var liquidationPrice: String = ""
    var marginRate: String = ""
    var margin: String = ""
    var minMargin: String = ""
    var orderMargin: String = ""
    var positionId: String = ""
    var positionValues: String = ""
    var profitRate: String = ""
    var realisedPnl: String = ""
    var isReverse: Boolean = false
    var scale: Int = 0
    var total: String = ""
    var unit: String = ""
    var unrealisedPnl: String = ""
    var symbolId: String = ""
    var symbolName: String = ""
    var multipler: String = ""
    var side: String = ""
}
